/*
 * Stores records and uploads them to a configured endpoint in size-limited batches. sendRecord
 * inserts a record on a background pool. It starts an upload when the insert does not return 1 or
 * when the caller asks for immediacy. An upload passes through uploadPending, which lets only one
 * run at a time. It continues through dumpPending, which checks connectivity and loads pending
 * jobs, then through groupRecords and sendGroups, which send one batch after another. After each
 * acknowledged batch, sendGroups deletes that batch's records from storage. setActive starts and
 * stops a periodic SyncWorker. flush triggers a fire-and-forget upload.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataController implements DataLifecycle
{
  private static final String NAME = "DataController";
  private static final String TAG = Logger.forClass(DataController.class);

  private Context context;
  public JobStore storage;
  public DataProcessor processor;
  public DataRequestor<byte[]> requestor;
  public DataConfig config;

  /**
   * Created with the configured sync interval, a name of the config id followed by NAME, and this
   * controller as its lifecycle target.
   */
  private Worker worker;
  /**
   * Tracks whether the worker was started, so start and stop each run once per transition.
   */
  private boolean running;
  private UncaughtExceptionHandler exceptionHandler;

  /**
   * Held true from the moment uploadPending claims it until dumpPending reports either outcome.
   */
  private AtomicBoolean busy;

  protected DataController(DataControllerBuilder builder)
  {
    this.context = builder.context;

    this.config = builder.config;

    this.storage = builder.storage;
    this.processor = builder.processor;
    this.requestor = builder.requestor;

    this.exceptionHandler = builder.exceptionHandler;

    this.running = false;

    this.busy = new AtomicBoolean(false);

    this.worker = new SyncWorker(builder.context,
        builder.config.getSyncInterval(), builder.config.getId() + NAME, this);
  }

  /**
   * Starts only when not running, asked to be active, and enabled in config. Stops only when
   * running and asked to be inactive. Independent of either branch, a disabled config flushes
   * storage. For example, setActive(true) with a disabled config starts nothing but still flushes.
   */
  public void setActive(boolean active)
  {
    if(!running && active && config.isEnabled())
    {
      running = true;
      worker.start();
    }
    else if(running && !active)
    {
      running = false;
      worker.stop();
    }

    if(!config.isEnabled())
    {
      storage.flush();
    }
  }

  /**
   * Queues the record without forcing an upload and without a callback.
   */
  public void send(DataRecord data)
  {
    sendRecord(data, false, null);
  }

  /**
   * Returns without touching the callback when the config is disabled. For a non-immediate send,
   * the callback gets onSuccess(null) right after the insert, without waiting for the upload, and
   * can be called again later with the upload's outcome.
   */
  public void sendRecord(final DataRecord data, final boolean immediate, final ResultCallback2<byte[]> callback)
  {
    if(!config.isEnabled())
    {
      return;
    }

    Task.newBuilder()
        .setExecutor(ThreadPools.getBackgroundPool())
        .setBlock(new VoidBlock()
        {
          @Override
          public void execute()
          {
            boolean singleRecord = storage.insert(data) == 1;

            if(!singleRecord || immediate)
            {
              uploadPending(new ResultCallback2<byte[]>()
              {
                @Override
                public void onSuccess(byte[] response)
                {
                  if(callback != null)
                  {
                    callback.onSuccess(response);
                  }
                }

                @Override
                public void onError(DataException error)
                {
                  // A failed upload leaves the stored records in place for a later retry.
                  if(callback != null)
                  {
                    callback.onError(error);
                  }
                }
              });
            }

            if(!immediate && callback != null)
            {
              callback.onSuccess(null);
            }
          }
        })
        .setErrorBlock(new ErrorBlock()
        {
          // When the insert or upload start throws, the callback receives onError. A non-immediate
          // caller then also receives onSuccess(null).
          @Override
          public void handle(Throwable t)
          {
            if(callback != null)
            {
              callback.onError(new DataException(t));
              if(!immediate)
              {
                callback.onSuccess(null);
              }
            }
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .start();
  }

  /**
   * If an upload is already in progress, the request is dropped and the callback gets onError.
   */
  private void uploadPending(final ResultCallback2<byte[]> callback)
  {
    // The compare-and-set lets exactly one caller start an upload. Concurrent callers fall to the
    // else branch.
    if(busy.compareAndSet(false, true))
    {
      dumpPending(new ResultCallback2<byte[]>()
      {
        @Override
        public void onSuccess(byte[] response)
        {
          // The result is forwarded before busy is cleared, so an upload requested from inside the
          // callback is still rejected as in progress.
          callback.onSuccess(response);
          busy.set(false);
        }

        @Override
        public void onError(DataException error)
        {
          callback.onError(error);
          busy.set(false);
        }
      });
    }
    else
    {
      callback.onError(new DataException("Error: Another upload is already in progress!"));
    }
  }

  /**
   * Runs on the background pool. With no connection it reports an error and leaves records stored.
   * A null or empty job list succeeds with null. Anything thrown while grouping or sending goes to
   * onError wrapped in DataException.
   */
  private void dumpPending(final ResultCallback2<byte[]> callback)
  {
    Task.newBuilder()
        .setExecutor(ThreadPools.getBackgroundPool())
        .setBlock(new VoidBlock()
        {
          @Override
          public void execute()
              throws Throwable
          {
            if(!NetworkUtils.isConnected(context))
            {
              callback.onError(new DataException("Error: Please check internet connection!"));
              return;
            }

            List<DataRecord> jobs = storage.getJobs(false);

            if(jobs == null || jobs.size() == 0)
            {
              callback.onSuccess(null);
              return;
            }

            LinkedList<List<String>> sequence = groupRecords(jobs);
            sendGroups(sequence, callback);
          }
        })
        .setErrorBlock(new ErrorBlock()
        {
          @Override
          public void handle(Throwable error)
              throws Throwable
          {
            callback.onError(new DataException(error));
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .start();
  }

  /**
   * Splits jobs greedily into ordered groups of ids whose summed sizes stay within
   * getMaxBatchSize. With max 100 and sizes 60, 50 and 30: 60 opens group one; 60+50=110 exceeds
   * 100, so group one closes as [first]; 50+30=80 fits, giving [[first],[second,third]]. A record
   * larger than the limit gets a group of its own. When that record comes first, it closes the
   * still-empty first group, so the result can contain an empty list. With batching disabled, all
   * ids go into one group.
   */
  LinkedList<List<String>> groupRecords(List<DataRecord> jobs)
  {
    List<String> keys = new ArrayList<>();
    LinkedList<List<String>> sequence = new LinkedList<>();

    long batchSize = 0;

    for(DataRecord record : jobs)
    {
      if(config.isBatchingEnabled() && record.getSize() + batchSize > config.getMaxBatchSize())
      {
        sequence.add(keys);
        keys = new ArrayList<>();
        batchSize = 0;
      }

      batchSize += record.getSize();
      keys.add(Integer.toString(record.getId()));
    }

    sequence.add(keys);

    return sequence;
  }

  /**
   * Sends groups one after another by recursing from each success callback. It stops at the first
   * error, so the remaining groups stay in storage. When the sequence runs out, the caller
   * receives an empty array rather than any server response.
   */
  void sendGroups(final LinkedList<List<String>> sequence, final ResultCallback2<byte[]> callback)
  {
    if(sequence.isEmpty())
    {
      callback.onSuccess(new byte[0]);
      return;
    }

    try
    {
      final List<String> group = sequence.pop();

      sendBatch(group, new ResultCallback2<byte[]>()
      {
        @Override
        public void onSuccess(byte[] response)
        {
          // Deleting a group before moving on keeps it from being resent if a later group fails.
          storage.remove(group);
          sendGroups(sequence, callback);
        }

        @Override
        public void onError(DataException error)
        {
          callback.onError(error);
        }
      });
    }
    catch(Throwable e)
    {
      callback.onError(new DataException(e));
    }
  }

  /**
   * When no records are found for the ids, nothing is sent and the callback gets onSuccess(null).
   */
  private void sendBatch(List<String> group, ResultCallback2<byte[]> callback)
      throws IOException
  {
    List<DataRecord> data = storage.getJobsByIds(group);

    if(data != null)
    {
      DataPacket packet = processor.toPacket(data);

      if(packet == null)
      {
        callback.onError(new DataException("Error: Could not process storage dump data!"));
        return;
      }

      // A packet larger than the mobile limit is refused unless on Wi-Fi. Its records stay stored
      // for a later attempt.
      if(packet.getData().length > config.getMaxMobileBytes()
          && !NetworkUtils.isWifi(context))
      {
        callback.onError(new DataException(
            "Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
        return;
      }

      requestor.send(packet, config.getEndpoint(), callback);
    }
    else
    {
      callback.onSuccess(null);
    }
  }

  @Override
  public void onError(Throwable error)
  {

  }

  /**
   * Does nothing unless the worker is running. The upload result is ignored. setActive(false) runs
   * without waiting for the asynchronous upload to finish.
   */
  @Override
  public void flush()
  {
    if(running)
    {
      uploadPending(new ResultCallback2<byte[]>()
      {
        @Override
        public void onSuccess(byte[] response)
        {

        }

        @Override
        public void onError(DataException error)
        {

        }
      });

      if(!config.isEnabled())
      {
        setActive(false);
      }
    }
  }

  /**
   * build() requires a handler, so on a built controller the null check only matters if the field
   * is cleared.
   */
  public void forwardUncaught(Thread thread, Throwable ex)
  {
    if(exceptionHandler != null)
    {
      exceptionHandler.uncaughtException(thread, ex);
    }
  }

  public static class DataControllerBuilder
  {
    private Context context;
    private DataConfig config;
    private JobStore storage;
    private DataProcessor processor;
    private DataRequestor<byte[]> requestor;
    private UncaughtExceptionHandler exceptionHandler;

    public DataControllerBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public DataControllerBuilder setConfig(DataConfig config)
    {
      this.config = config;
      return this;
    }

    public DataControllerBuilder setStorage(JobStore storage)
    {
      this.storage = storage;
      return this;
    }

    public DataControllerBuilder setProcessor(DataProcessor processor)
    {
      this.processor = processor;
      return this;
    }

    public DataControllerBuilder setRequestor(DataRequestor<byte[]> requestor)
    {
      this.requestor = requestor;
      return this;
    }

    public DataControllerBuilder setExceptionHandler(UncaughtExceptionHandler exceptionHandler)
    {
      this.exceptionHandler = exceptionHandler;
      return this;
    }

    /**
     * Fails through Validator when any dependency, the config, or the config id is missing.
     */
    public DataController build()
    {
      Validator.notNull(context, "Context");
      Validator.notNull(config, "Data Controller Config");
      Validator.notNull(config.getId(), "Id");
      Validator.notNull(storage, "Storage");
      Validator.notNull(processor, "Processor");
      Validator.notNull(requestor, "Requestor");
      Validator.notNull(exceptionHandler, "Uncaught Exception Handler");

      return new DataController(this);
    }
  }
}
