// 排他処理用のフラグ：取得したスレッドだけが解放できる
public class BusyFlag {
  private Thread owner = null;

  // フラグが空くまで待ってから取得する
  public synchronized void getBusyFlag() {
    // The loop rechecks owner after every wakeup, because another waiting thread may have taken
    // the flag first.
    while (owner != null) {
      try { wait(); }
      catch (InterruptedException ie) {}
    }
    owner = Thread.currentThread();
  }

  // 取得したスレッド以外からの解放は無視する
  public synchronized void freeBusyFlag() {
    if (owner == Thread.currentThread()) {
      owner = null;
      notify();
    }
  }
}
