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
 * useShortLayout.
 */
public class LocalDrvingTrackFactory
  extends AbsPipeline
{
  public static int[] SHORT_TYPES = { 1, 4, 4, 1 };
  public static int[] FULL_TYPES = {1,4,1};

  private Task sharedItemType;
  private boolean useShortLayout = false;

  public LocalDrvingTrackFactory(boolean useShortLayout)
  {
    // true pairs FULL_TYPES (three entries) with addTaskCount, and false pairs SHORT_TYPES (four
    // entries) with subTaskCount. Each array has one entry per index its create method handles, so
    // change them together.
    super(useShortLayout ? FULL_TYPES : SHORT_TYPES);
    this.useShortLayout = useShortLayout;
  }

  @Override
  public Task createTask(int index)
  {
      return useShortLayout ? addTaskCount(index) : subTaskCount(index);
  }

  public Task addTaskCount(int index) {
      Task task = null;
      switch (index) {
          case 0:
              task = new LocalTrackCacheLoader();
          break;
          case 1:
              task = new ParseLocalDrvingTrackDataTask();
          break;
          case 2:
              // The integrate task is created once and returned for every call with this index, so
              // all callers share one instance and its state. Every other stage gets a fresh task
              // per call.
              if (this.sharedItemType == null) {
                  this.sharedItemType = new IntegrateLocalDrvingTrackDataTask();
              }

              task = this.sharedItemType;
          break;
          // Unknown indexes yield null.
          default:
              return task;
      }
      return task;
  }

  public Task subTaskCount(int index) {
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
              if (this.sharedItemType == null) {
                  this.sharedItemType = new IntegrateLocalDrvingTrackDataTask();
              }

              task = this.sharedItemType;
      }
      return task;
  }
}
