package message.data;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Texts that are equal count once in a set. */
public class TextDataTest {
    @Test
    public void equalTextsCountOnceInASet() {
        Set<TextData> texts = new HashSet<>();
        texts.add(new TextData("hello"));
        texts.add(new TextData("hello"));
        assertEquals(1, texts.size());
    }
}
