/*
 * add passes each byte increase to SpeedCalculator.downloading, which updates the speed the
 * calculator reports.
 */
package core;

import com.liulishuo.okdownload.SpeedCalculator;

/**
 * Download speed of a task or a block, fed with each increase.
 */
public class SpeedCounter extends SpeedCalculator {
    public void add(long increaseBytes) {
        downloading(increaseBytes);
    }
}
