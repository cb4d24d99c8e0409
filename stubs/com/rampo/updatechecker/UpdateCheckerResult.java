// Stand-in for android-update-checker's com.rampo.updatechecker.UpdateCheckerResult: the results
// UpdateChecker reports, as the launcher implements them.
package com.rampo.updatechecker;

public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String versionDownloadable);

    void foundUpdateAndDontShowIt(String versionDownloadable);

    void returnUpToDate(String versionDownloadable);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
