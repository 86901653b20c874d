/*
 * Checks how the preset language and the custom language string in the static Configuration
 * relate. The steps run in order, and each one starts from the state the one before left.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigurationTest {
    @Test
    public void languageRules() {
        Configuration.setLanguage(Configuration.Language.KOREAN);
        assertEquals(Configuration.Language.KOREAN, Configuration.getLanguage());
        assertEquals("ko-kr", Configuration.getCustomLanguage());

        // Null is taken as NONE and empties the custom language.
        Configuration.setLanguage(null);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
        assertEquals("", Configuration.getCustomLanguage());

        Configuration.setCustomLanguage("xx-yy");
        assertEquals("xx-yy", Configuration.getCustomLanguage());
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());

        // Even a code that differs from the Korean one only in case leaves the language at NONE.
        Configuration.setCustomLanguage("ko-KR");
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
    }
}
