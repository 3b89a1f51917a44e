/*
 * Runs an external process, either from an argument array or through "sh -c", and returns its exit
 * code. When outputPatterns or errorPatterns is set, each stdout and stderr line is tested against
 * the patterns. Full matches go to onOutputMatch or onErrorMatch, and a true result stops reading.
 * Otherwise both streams are captured as text, and stdout becomes output. In both modes the stderr
 * reader is passed to StreamSdkO.StreamSdkQ().StreamSdkQ while the calling thread reads stdout,
 * then awaits the stderr reader's latch before calling waitFor.
 */
package com.cylara.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/** Executes commands and reads their output */
public class Shell {
  /**
   * Set from StreamSdkP.StreamSdkQ during a run and reset to -1 once a run ends.
   */
  public int pid;
  public boolean verbose;
  public long startTime;
  public String command;
  /**
   * Stdout text of the last capture-mode run, each line ending in "\n"; reset to "" at the start
   * of every run and left "" in filter mode.
   */
  public String output = "";

    public String getOutput() { return output; }

  /**
   * If either list is non-null, exec uses filter mode; a null list in that mode is treated as
   * empty, so that stream's lines are read and dropped.
   */
  public List<Pattern> outputPatterns, errorPatterns;
  /**
   * Returning true by default means reading stops at the first line that fully matches any output
   * pattern.
   */
  public boolean onOutputMatch(Pattern pattern, String s) { return true; }
  public boolean onErrorMatch(Pattern pattern, String s)  { return true; }

  public abstract static class StreamReader implements Runnable {
    public final BufferedReader reader; // use BufferedReader to read lines
    public final String command; // for logging
    public final boolean verbose;
    public final CountDownLatch latch; // null when read on the calling thread

    public StreamReader(BufferedReader r, String c, boolean v, CountDownLatch l) {
      reader = r;
      command = c;
      verbose = v;
      latch = l;
    }

    /**
     * Blocks until run has counted the latch down and returns at once when there is no latch; an
     * interrupt is rethrown unchecked.
     */
    public void await() {
      if (latch != null)
        try { latch.await(); } catch (InterruptedException e) { throw sneakyThrow(e); }
    }

    /**
     * Any exception from readOutput is caught so the latch is still counted down; otherwise await
     * would block for good.
     */
    public void run() {
      try {
        readOutput();
      } catch (Exception e) { // force stop
        Log.error("Shell", e.toString());
        e.printStackTrace();
      }
      if (latch != null)
        latch.countDown();
    }

    public abstract void readOutput();
  }

  public static class CapturingStreamReader extends StreamReader {
    public final StringBuilder output;

    public CapturingStreamReader(BufferedReader r, String c, boolean v, CountDownLatch l, StringBuilder s) {
      super(r, c, v, l);
      output = s;
    }

    /**
     * Reads until readLine returns null at end of stream, appending each line plus "\n", so input
     * "a\nb" yields "a\nb\n"; verbose mode also logs each line prefixed by the command.
     */
    public void readOutput() {
      String line = "";
      try {
        if (verbose) {
          while (line != null) {
            if ((line = reader.readLine()) != null) {
              output.append(line).append("\n");
              Log.info("Shell", "[" + command + "] " + line);
            }
          }
        } else {
          while (line != null) {
            if ((line = reader.readLine()) != null)
              output.append(line).append("\n");
          }
        }
      } catch (IOException e) {
        throw sneakyThrow(e);
      }
    }
  }

  public static class FilteredStreamReader extends StreamReader {
    public final List<Pattern> patterns;

    // every instance overrides this
    public boolean onMatch(Pattern pattern, String l) {
      throw null;
    }

    public FilteredStreamReader(BufferedReader r, String c, boolean v, CountDownLatch l, List<Pattern> p) {
      super(r, c, v, l);
      patterns = p != null ? p : Collections.<Pattern>emptyList();
    }

    /**
     * matches() needs the whole line to match, not a substring; patterns are tried in list order,
     * and the first onMatch returning true ends reading without consuming the rest of the stream.
     * In verbose mode only matching lines are logged.
     */
    public void readOutput() {
      String line = "";
      try {
        if (verbose) {
          while (line != null) {
            if ((line = reader.readLine()) != null) {
              for (Pattern p : patterns) {
                if (p.matcher(line).matches()) {
                  Log.info("Shell", "[" + command + "] " + line);
                  if (onMatch(p, line))
                    return;
                }
              }
            }
          }
        } else {
          while (line != null) {
            if ((line = reader.readLine()) != null) {
              for (Pattern p : patterns) {
                if (p.matcher(line).matches()) {
                  if (onMatch(p, line))
                    return;
                }
              }
            }
          }
        }
      } catch (IOException e) {
        throw sneakyThrow(e);
      }
    }
  }

  public Shell(boolean v) {
    verbose = v;
  }

  public Shell() {
    this(false);
  }

  /**
   * exitCode stays -999 when exec, stream reading or waitFor throws, since the exception is only
   * logged.
   */
  private int execWithFilters(String[] command, String[] env) {
    int exitCode = -999;
    output = "";

    Process process = null;
    InputStream stdErr = null;
    InputStream stdOut = null;
    try {
      this.command = join(command);
      startTime = System.currentTimeMillis();
      process = Runtime.getRuntime().exec(command, env);
      pid = StreamSdkP.StreamSdkQ(process);
      stdOut = process.getInputStream();
      stdErr = process.getErrorStream();
      filterStreams(stdOut, stdErr);
      exitCode = process.waitFor();
    } catch (Exception e) {
      Log.error("Shell", e.toString());
      e.printStackTrace();
    } finally {
      if (process != null)
        process.destroy();
      FileHelper.close(stdOut);
      FileHelper.close(stdErr);
    }
    pid = -1;
    return exitCode;
  }

  private int execAndCapture(String[] command, String[] env) {
    int exitCode = -999;
    output = "";

    StringBuilder stdOut = new StringBuilder();
    StringBuilder stdErr = new StringBuilder();
    Process process = null;
    InputStream ins = null;
    InputStream ers = null;
    try {
      this.command = join(command);
      startTime = System.currentTimeMillis();
      process = Runtime.getRuntime().exec(command, env);
      pid = StreamSdkP.StreamSdkQ(process);
      ins = process.getInputStream();
      ers = process.getErrorStream();
      // Returns only after stdout reaches end of stream and the stderr reader has finished, so
      // waitFor follows full reads.
      readStreams(ins, stdOut, ers, stdErr);
      exitCode = process.waitFor();
      if (verbose)
        Log.info("Shell", "[" + this.command + "] exitCode=" + exitCode);
    } catch (Exception e) {
      Log.error("Shell", e.toString());
      // The failure text is added to the captured stderr.
      stdErr.append(e.toString());
      e.printStackTrace();
    } finally {
      if (process != null)
        process.destroy();
      FileHelper.close(ins);
      FileHelper.close(ers);
    }
    pid = -1;
    // Set even after a failure, holding whatever stdout was read before it.
    output = stdOut.toString();
    String error = stdErr.toString();
    return exitCode;
  }

  /** Execute command split on whitespace */
  public int exec(String command) {
    // Splits on spaces, tabs and line breaks with no quote handling, so "echo 'a b'" becomes echo,
    // 'a and b'; the environment is left null.
    StringTokenizer t = new StringTokenizer(command);
    int count = t.countTokens();
    String[] tokens = new String[count];
    for (int i = 0; i < count; i++)
      tokens[i] = t.nextToken();
    return exec(tokens, null);
  }

  /** Execute command */
  public int exec(String[] command, String[] env) {
      // Setting either pattern list selects filter mode; with both null, output is captured.
      if (outputPatterns != null || errorPatterns != null)
        return execWithFilters(command, env);
      return execAndCapture(command, env);
  }

  /** Execute shell command */
  public int execShell(String command) {
      return execShell(command, null);
  }

  /** Execute shell command with environment params */
  public int execShell(String command, String[] env) {
      // The whole string goes to sh as one argument, so shell quoting, pipes and redirects take
      // effect.
      return exec(new String[] { "sh", "-c", command }, env);
  }

  private void readStreams(InputStream is, StringBuilder os, InputStream es, StringBuilder es1) {
    BufferedReader ir = new BufferedReader(new InputStreamReader(is));
    BufferedReader er = new BufferedReader(new InputStreamReader(es));
    StreamReader ss = new CapturingStreamReader(ir, command, verbose, null, os);
    // Only the stderr reader gets a latch, because it is the one not read on this thread.
    StreamReader es2 = new CapturingStreamReader(er, command, verbose, new CountDownLatch(1), es1);
    StreamSdkO.StreamSdkQ().StreamSdkQ(es2);
    ss.readOutput();
    es2.await();
  }

  private void filterStreams(InputStream is, InputStream es) {
    BufferedReader ir = new BufferedReader(new InputStreamReader(is));
    BufferedReader er = new BufferedReader(new InputStreamReader(es));
    StreamReader ss = new FilteredStreamReader(ir, command, verbose, null, outputPatterns) {
        public boolean onMatch(Pattern p, String l) {
            return onOutputMatch(p, l);
        }
    };
    StreamReader es2 = new FilteredStreamReader(er, command, verbose, new CountDownLatch(1), errorPatterns) {
        public boolean onMatch(Pattern p, String l) {
            return onErrorMatch(p, l);
        }
    };
    StreamSdkO.StreamSdkQ().StreamSdkQ(es2);
    ss.readOutput();
    es2.await();
  }

  /**
   * Joins with single spaces and trims the trailing one: {"sh","-c","ls -l"} gives "sh -c ls -l",
   * and an empty array gives "".
   */
  public static String join(String[] tokens) {
    StringBuilder sb = new StringBuilder();
    for (String t : tokens)
      sb.append(t).append(" ");
    return sb.toString().trim();
  }

  public String toString() {
    return pid + "," + startTime + "," + command;
  }

    public static Shell create() {
        return create(false);
    }

    public static Shell create(boolean v) {
        return new Shell(v);
    }

    /**
     * Returns this for chaining; passing null for both lists sends later runs back to capture
     * mode.
     */
    public Shell setPatterns(List<Pattern> out, List<Pattern> ers) {
        outputPatterns = out;
        errorPatterns  = ers;
        return this;
    }

  /**
   * The cast to T is unchecked, so a checked exception such as IOException is thrown without being
   * declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)", so the
   * statement counts as a throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
