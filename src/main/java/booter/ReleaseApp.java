package booter;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class ReleaseApp extends BaseApplication {
	@Override
	protected RefWatcher createRefWatcher() {
		// Both branches return DISABLED, so release builds never watch for leaks.
		if (LeakCanary.isInAnalyzerProcess(this)) {
			// This process is dedicated to LeakCanary for heap analysis.
			// You should not init your app in this process.
			return RefWatcher.DISABLED;
		}
		return RefWatcher.DISABLED;
	}
}
