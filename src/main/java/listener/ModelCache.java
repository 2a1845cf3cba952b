/*
 * Declares a marker type for progress models and a factory that makes one model per task id;
 * ModelHandler calls the factory.
 */
package listener;

public interface ModelCache {
    interface Model {
    }

    interface ModelFactory {
        Model createSegment(int taskId);
    }
}
