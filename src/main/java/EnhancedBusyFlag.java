// どのスレッドからでも解放でき、取得から一定時間で自動的に解放されるフラグ
public class EnhancedBusyFlag {
  // 自動解放までの時間（ウェイトレスのセッションと同じ5分）
  private static final long TIMEOUT = 5 * 60 * 1000;
  // 今の取得を見張るウォッチドッグ（null なら空き）
  private Thread watchdog = null;

  // フラグが空くまで待ってから取得し、ウォッチドッグを起動する
  public synchronized void getBusyFlag() {
    while (watchdog != null) {
      try { wait(); }
      catch (InterruptedException ie) {}
    }
    // The watchdog reference itself marks the flag as held; waitWatchdog compares it with the
    // calling thread to tell whether that acquisition is still current.
    watchdog = new BusyFlagWatchdog(this);
  }

  // どのスレッドからでも解放できる
  public synchronized void freeBusyFlag() {
    watchdog = null;
    // notifyAll wakes every waiting getter and also the watchdog waiting in waitWatchdog on this
    // same monitor.
    notifyAll();
  }

  // ウォッチドッグのスレッドで実行：解放されるか時間切れまで待つ
  public synchronized void waitWatchdog() {
    long end = System.currentTimeMillis() + TIMEOUT;
    long left;
    while (watchdog == Thread.currentThread() && (left = end - System.currentTimeMillis()) > 0) {
      try { wait(left); }
      catch (InterruptedException ie) {}
    }
    // 同じ取得のままなら時間切れとして解放する
    if (watchdog == Thread.currentThread())
      freeBusyFlag();
  }
}
