/*
 * Adds two items through one LogQueueManager, removes one through a second and reads through a
 * third. To pass, the queue must be stored beyond a single instance, and removal must match an
 * equal, newly built item rather than the same object.
 */
package com.telrorix.shield.downloads.logging;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LogQueueManagerTest {

    @Test
    public void queuedItemsOutliveTheManagerAndLeaveByValue() {
        Context context = RuntimeEnvironment.getApplication();
        LogQueueManager queue = new LogQueueManager(context);
        queue.add(new LogQueueItem("d1", "s1", LogQueueItem.DownloadAction.DOWNLOADED));
        queue.add(new LogQueueItem("d2", "s2", LogQueueItem.DownloadAction.DELETED));

        new LogQueueManager(context).remove(new LogQueueItem("d1", "s1", LogQueueItem.DownloadAction.DOWNLOADED));

        assertEquals(Collections.singletonList(new LogQueueItem("d2", "s2", LogQueueItem.DownloadAction.DELETED)),
                new LogQueueManager(context).getLogQueue().items);
    }
}
