/*
 * Callback contract for open-ad lifecycle events and listener registration by id.
 */
package ma.solverel.modules.app;

public interface INortarenAdActivity {

    void onOpenAdShowed();

    void onOpenAdFailed();

    void onOpenAdDismissed();

    void onOpenAdLoaded();

    void onAdStart();

    void onAddToListener(String id);


}
