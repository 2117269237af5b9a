/*
 * Empty options type that BioAuthnService passes as its API options; it carries no settings.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import com.huawei.hms.api.Api;

public final class BioAuthnOptions implements Api.ApiOptions.HasOptions {
}
