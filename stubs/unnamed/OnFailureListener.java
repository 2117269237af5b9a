/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package unnamed;

public interface OnFailureListener {
    void onFailure(Exception e);
}
