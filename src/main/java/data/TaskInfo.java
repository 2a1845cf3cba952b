/*
 * Copies a breakpoint's blocks, in index order, into a plain list that the task models in
 * ModelHandler read offsets from. A breakpoint with no blocks gives an empty list.
 */
package data;

import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A task's breakpoint info with its blocks as a list.
 */
public final class TaskInfo {
    public final List<BlockInfo> blocks = new ArrayList<>();

    public TaskInfo(BreakpointInfo info) {
        for (int i = 0; i < info.getBlockCount(); i++) {
            blocks.add(info.getBlock(i));
        }
    }
}
