/*
 * Checks that the recommended-topic loader keeps no topics after a successful answer that carries
 * none. The answer is built by hand with its success flag set, an extra of 0 and no topic list
 * set, and then fed straight to the loader's completion handler.
 */
package moment.loader;

import static org.junit.Assert.assertTrue;

import api.request.ApiResult2;

import home.FrameworkUI;

import java.util.List;

import login.TestDevice;

import moment.model.TopicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended topics are loaded page by page from the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTopicLoaderTest {
    @Test
    public void aSuccessfulAnswerWithoutTopicsLeavesNoTopics() {
        TestDevice.prepare(FrameworkUI.class);
        RecommendTopicLoader loader = new RecommendTopicLoader();
        // A result that reports success but was given no data.
        ApiResult2<List<TopicInfo>> result = new ApiResult2<>(true);
        result.setExtra(0);

        loader.onCompleted(result);

        assertTrue(loader.getTopics().isEmpty());
    }
}
