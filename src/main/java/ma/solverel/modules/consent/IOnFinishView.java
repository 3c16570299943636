/*
 * A single no-argument callback; implementers decide what finishing means.
 */
package ma.solverel.modules.consent;

public interface IOnFinishView {
    void onFinishView();
}
