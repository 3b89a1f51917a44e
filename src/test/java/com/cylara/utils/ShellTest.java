package com.cylara.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Watching only the error stream: the output is read through and the command's own exit code comes back. */
    @Test
    public void aCommandWatchedOnItsErrorStreamGivesItsExitCode() {
        final List<String> matched = new CopyOnWriteArrayList<>();
        Shell shell = new Shell() {
            @Override
            public boolean onErrorMatch(Pattern pattern, String line) {
                matched.add(line);
                return false;
            }
        };
        shell.setPatterns(null, Collections.singletonList(Pattern.compile("err.*")));
        assertEquals(3, shell.execShell("echo out; echo err 1>&2; exit 3"));
        assertEquals(Collections.singletonList("err"), matched);
    }
}
