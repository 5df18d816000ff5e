/**
 * Single shared balance of 10000, created lazily by the synchronized getInstance; deduct and
 * deposit change it under the object monitor, while lock and unlock bracket multi-call sequences
 * with a separate BusyFlag.
 */
public class AnotherPocket {
  private int balance;
  private static AnotherPocket instance = null;
  private BusyFlag flag = new BusyFlag();

  private AnotherPocket(int balance) {
    this.balance = balance;
  }
  public int balance() {
    return balance;
  }

  public synchronized int deduct(int amount) {
  	balance -= amount;
  	// 5秒待たせてみる
  	try { wait(5000); }
  	catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
  	// wait releases the monitor, so a deposit made by another thread during the pause is already
  	// included in the returned balance.
  	return balance;
  }

  public synchronized int deposit(int amount) {
    balance += amount;
    return balance;
  }

  public static synchronized AnotherPocket getInstance() {
    if (instance == null)
      instance = new AnotherPocket(1000 * 10);
    return instance;
  }

  // 排他処理用
  public void lock() {
	flag.getBusyFlag();
  }
  
  // 排他処理用
  public void unlock() {
	flag.freeBusyFlag();
  }
}
