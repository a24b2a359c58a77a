package io.belnetia.download;

/**
 * The app's download settings: the engine's defaults.
 */
public class AppDownloadConfig extends cn.uc.library.easydownload.DownloadConfig {
}
