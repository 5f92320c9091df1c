/*
 * Picks the stages of a task pipeline for local driving track data. With fromCache set there are
 * three stages: load cached data, parse it, integrate it. Otherwise there are four: fetch a file
 * list, download the files, parse, integrate. The constructor hands AbsPipeline one count per
 * stage, and createTask then maps each stage index to a task for the chosen layout.
 */
package com.qihoo.dr.LocalDrvingTrack;

import com.qihoo.dr.LocalDrvingTrack.cache.DownloadDrvingTrackDataFileTask;
import com.qihoo.dr.LocalDrvingTrack.cache.GetLocalDrvingTrackDataFileListTask;
import com.qihoo.dr.LocalDrvingTrack.cache.IntegrateLocalDrvingTrackDataTask;
import com.qihoo.dr.LocalDrvingTrack.cache.LocalTrackCacheLoader;
import com.qihoo.dr.LocalDrvingTrack.cache.ParseLocalDrvingTrackDataTask;
import com.qihoo.dr.pipeline.AbsPipeline;
import com.qihoo.dr.pipeline.Task;

/**
 * Builds the task pipeline for local driving track data. The stage layout depends on
 * fromCache.
 */
public class LocalDrvingTrackFactory
  extends AbsPipeline
{
  /**
   * Passed to AbsPipeline in index order, so entry i pairs with createCameraTask(i): 1 for the
   * file list, 4 for download, 4 for parse and 1 for integrate.
   */
  public static int[] CAMERA_THREAD_COUNTS = { 1, 4, 4, 1 };
  /**
   * Paired the same way with createCacheTask(i): 1 for the cache loader, 4 for parse and 1 for
   * integrate.
   */
  public static int[] CACHE_THREAD_COUNTS = {1,4,1};

  /**
   * Created lazily on the first request for the last stage and returned again for every later
   * request, so all calls for that index share this one instance.
   */
  private Task integrateTask;
  private boolean fromCache = false;

  public LocalDrvingTrackFactory(boolean fromCache)
  {
    // true pairs CACHE_THREAD_COUNTS (three entries) with createCacheTask, and false pairs
    // CAMERA_THREAD_COUNTS (four entries) with createCameraTask. Each array has one entry per index
    // its create method handles, so change them together.
    super(fromCache ? CACHE_THREAD_COUNTS : CAMERA_THREAD_COUNTS);
    this.fromCache = fromCache;
  }

  @Override
  public Task createTask(int index)
  {
      return fromCache ? createCacheTask(index) : createCameraTask(index);
  }

  public Task createCacheTask(int index) {
      Task task = null;
      switch (index) {
          case 0:
              task = new LocalTrackCacheLoader();
          break;
          case 1:
              task = new ParseLocalDrvingTrackDataTask();
          break;
          case 2:
              // Reuse the stored instance instead of building a new one on each call; the camera
              // layout does the same for its index 3.
              if (this.integrateTask == null) {
                  this.integrateTask = new IntegrateLocalDrvingTrackDataTask();
              }

              task = this.integrateTask;
          break;
          // Any index outside 0 to 2 yields null; in createCameraTask an unknown index also falls
          // through to null.
          default:
              return task;
      }
      return task;
  }

  public Task createCameraTask(int index) {
      Task task = null;
      switch (index) {
          case 0:
              task = new GetLocalDrvingTrackDataFileListTask();
          break;
          case 1:
              task = new DownloadDrvingTrackDataFileTask();
          break;
          case 2:
              task = new ParseLocalDrvingTrackDataTask();
          break;
          case 3:
              if (this.integrateTask == null) {
                  this.integrateTask = new IntegrateLocalDrvingTrackDataTask();
              }

              task = this.integrateTask;
      }
      return task;
  }
}
