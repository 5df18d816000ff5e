// EnhancedBusyFlagの監視を別スレッドで行う
public class BusyFlagWatchdog extends Thread {
  EnhancedBusyFlag enhancedBusyFlag;
  public BusyFlagWatchdog(EnhancedBusyFlag enhancedBusyFlag) {
  	this.enhancedBusyFlag = enhancedBusyFlag;
    // Starting in the constructor means the watchdog thread begins running as soon as it is
    // created.
    start();
  }

  public synchronized void run() {
	// The thread just delegates to the watched flag and ends when this call returns.
	enhancedBusyFlag.waitWatchdog();
  }
}
