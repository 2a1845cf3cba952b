package provider;

import androidx.core.content.FileProvider;

/**
 * Shares the downloaded APK with the system installer as content://<package>.update/...
 */
public class ApkFileProvider extends FileProvider {
}
