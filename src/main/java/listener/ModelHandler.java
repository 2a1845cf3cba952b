/*
 * Builds a progress model for each task once its breakpoint info is ready and keeps it in a
 * synchronized cache by task id. infoReady asks the factory for a model, fills the model's offsets
 * from the info and stores it, replacing any earlier model for that id. Callers later fetch or
 * drop the model through TaskCache.
 */
package listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;

import java.util.HashMap;
import java.util.Map;

import data.TaskInfo;

/**
 * Keeps one progress model per task, made by the factory once the task's info is known.
 */
public class ModelHandler<T extends ModelHandler.TaskModel> {
    public TaskCallback callback;
    public AssistExtend assistExtend;
    public final TaskCache<T> taskCache = new TaskCache<>();
    public final ModelCache.ModelFactory factory;

    public ModelHandler(ModelCache.ModelFactory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public void infoReady(DownloadTask task, TaskInfo info, boolean fromBreakpoint) {
        // T erases to TaskModel, so the factory's Model must be a TaskModel subclass such as
        // SpeedModel, or this line throws ClassCastException.
        T model = (T) factory.createSegment(task.getId());
        model.onInfoValid(info);
        taskCache.put(task.getId(), model);
    }

    public interface TaskCallback {
    }

    public interface AssistExtend {
    }

    public static class TaskModel {
        public final Map<Integer, Long> blockOffsets = new HashMap<>();
        public long totalOffset;

        public void onInfoValid(TaskInfo info) {
            // totalOffset is the sum of every block's current offset; for example, blocks at 100
            // and 250 give 350.
            totalOffset = 0;
            for (int i = 0; i < info.blocks.size(); i++) {
                BlockInfo block = info.blocks.get(i);
                blockOffsets.put(i, block.getCurrentOffset());
                totalOffset += block.getCurrentOffset();
            }
        }
    }

    public static final class TaskCache<T> {
        private final Map<Integer, T> models = new HashMap<>();

        /**
         * Returns null when no model was stored for id.
         */
        public synchronized T get(DownloadTask task, int id) {
            return models.get(id);
        }

        public synchronized T remove(DownloadTask task, int id) {
            return models.remove(id);
        }

        /**
         * Package-private, so only code in this package, such as infoReady, adds models.
         */
        synchronized void put(int id, T model) {
            models.put(id, model);
        }
    }
}
