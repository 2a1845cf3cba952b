/*
 * Pairs a new SpeedAssist with a ModelHandler whose factory builds SpeedAssist.SpeedModel entries,
 * which DownloadListener's casts rely on.
 */
package download;

import listener.ModelCache;
import listener.ModelHandler;
import listener.SpeedAssist;

public abstract class ProgressListener extends DownloadListener implements SpeedAssist.Callback {

    public ProgressListener() {
        this(new SpeedAssist());
    }

    private ProgressListener(SpeedAssist assistExtend) {
        super(new ModelHandler<>(new SegmentFactory()));
        // Both links are set only after super returns, so neither is in place during
        // DownloadListener's constructor.
        assistExtend.callback = this;
        dispatcher.assistExtend = assistExtend;
    }

    public static class SegmentFactory implements ModelCache.ModelFactory{

        @Override
        public ModelCache.Model createSegment(int blockIndex) {
            return new SpeedAssist.SpeedModel(blockIndex);
        }
    }
}
