/*
 * Enumerates the kinds of ad creative: linear, non-linear or unknown.
 */
package pribenex.ads;

public enum CreativeType {
    LINEAR ("linear"),
    NON_LINEAR ("nonlinear"),
    UNKNOWN ("unknown");

    CreativeType(String type) {}
}
