package unnamed;

/**
 * What a callback hands back to its caller once it has run.
 */
public class CallbackResult {
}
