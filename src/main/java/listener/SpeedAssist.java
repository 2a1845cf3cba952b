/*
 * Extends the task models with speed counters and passes a task's end on to a Callback. SpeedModel
 * adds one SpeedCounter per block on top of the base offsets, plus one for the whole task.
 * onTaskEnd forwards the end with the model cast to SpeedModel, and does nothing while no callback
 * is set.
 */
package listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.util.HashMap;
import java.util.Map;

import core.SpeedCounter;
import data.TaskInfo;

/**
 * Adds speed counting to the task models and reports the end of a task to its callback.
 */
public class SpeedAssist implements ModelHandler.AssistExtend {
    public Callback callback;

    public void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause, ModelHandler.TaskModel model) {
        if (callback != null) {
            // The model must be a SpeedModel, or this cast throws ClassCastException.
            callback.taskEnd(task, cause, realCause, (SpeedModel) model);
        }
    }

    public interface Callback {
        void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedModel model);
    }

    public static class SpeedModel extends ModelHandler.TaskModel implements ModelCache.Model {
        public final Map<Integer, SpeedCounter> blockSpeeds = new HashMap<>();
        public final SpeedCounter taskSpeed = new SpeedCounter();

        public SpeedModel(int taskId) {
        }

        @Override
        public void onInfoValid(TaskInfo info) {
            super.onInfoValid(info);
            for (int i = 0; i < info.blocks.size(); i++) {
                blockSpeeds.put(i, new SpeedCounter());
            }
        }
    }
}
