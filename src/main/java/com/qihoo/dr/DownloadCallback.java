/*
 * Turns per-chunk download callbacks into an overall batch percentage and writes it straight to
 * the owner's progress dialog. The constructor records how many files of the batch are already
 * done and how many the batch holds. Each chunk adds to a running byte count for the current file.
 * A separate speed routine averages received bytes over windows longer than five seconds and posts
 * the rate to the owner's message handler.
 */
package com.qihoo.dr;

import android.os.Message;

import com.qihoo.dr.http.SmartphoneHttpClient;

class DownloadCallback implements SmartphoneHttpClient.OnDownLoadListener2 {
    private int mDownloadFileSize;
    private int mDownloadedFileCount;
    private int mTotalFileCount;
    private long mLastTime;
    private int mLastDownSize;
    private int mSpeed;
    final FragmentVideoPlayback owner;
    public DownloadCallback(FragmentVideoPlayback owner, int dowloadedFileCount, int totalFileCount) {
        this.owner = owner;
        mDownloadFileSize = 0;
        mDownloadedFileCount = 0;
        mTotalFileCount = 0;
        mLastTime = 0;
        mLastDownSize = 0;
        mSpeed = 0;

        mDownloadedFileCount = dowloadedFileCount;
        mTotalFileCount = totalFileCount;
    }

    /**
     * Completed files count as whole shares, and the current file adds its own fraction of one
     * share. Example: file 2 of 4 (one done) at 50 of 100 bytes gives (0.25 + 0.5/4) * 100 = 37.5.
     * An unknown size counts the current file as 20 percent done.
     */
    private double calcPercentage(int downloadedFileSize, long fileSize,
                                  int downloadedFileCount, int fileCount) {
        double filePercentage;
        if (fileSize > 0) {
            filePercentage = (double) downloadedFileSize / fileSize;
        } else {
            filePercentage = (double)(0.2); // file size unknown
        }
        if(filePercentage > 1){
            filePercentage = 1;// reach end
        }
        double downloadPercentage = (double) downloadedFileCount / fileCount;
        double percentage = (downloadPercentage + (filePercentage / fileCount)) * 100;
        if (percentage > 100) {
            percentage = 100;
        }
        return percentage;
    }

    /**
     * The division is in whole numbers, so 12000 bytes over 6000 ms gives 2 * 1000 = 2000 bytes/s,
     * while 5999 bytes gives 0. Until a window closes, the previous rate is returned.
     */
    private int calcSpeed(int size) {
        mLastDownSize += size;
        if (0 == mLastTime) {
            mLastTime = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();
        final long total_diffms = now - mLastTime;
        long diffms = total_diffms;
        if ( diffms > 5000 ) {
            mSpeed = (int) (mLastDownSize / diffms * 1000);
            notifyUI(mSpeed);

            // update
            mLastDownSize = 0;
            mLastTime = now;
        }
        return mSpeed;
    }

    private void notifyUI(int speed) {
        if (owner.mMyMessageHandler != null) {
            Message msg = owner.mMyMessageHandler.obtainMessage();
            msg.what = 183; // download speed message handled by FragmentVideoPlayback
            msg.arg1 = speed;
            owner.mMyMessageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownLoadData(int size, long fileSize) {
        // Chunk sizes add up across calls for this instance; the total file size is read fresh on
        // each call.
        mDownloadFileSize += size;
        double percentage = calcPercentage(mDownloadFileSize, fileSize,
                mDownloadedFileCount, mTotalFileCount);
        owner.mProgressDialog.setProgress(percentage);
    }

}
