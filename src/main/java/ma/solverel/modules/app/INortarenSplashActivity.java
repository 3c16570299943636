package ma.solverel.modules.app;

/**
 * A splash screen that may show the app-open ad.
 */
public interface INortarenSplashActivity extends INortarenAdActivity {
}
