/**
 * A lazily created singleton holding one balance, which starts at 10000. deduct subtracts without
 * a lower bound, then waits up to five seconds; wait releases the instance lock, so deposit may
 * change the balance before deduct returns it. An interrupt ends the wait early and is flagged
 * again on the thread.
 */
public class Pocket {
    private int balance;
    private static Pocket soleInstance;

    private Pocket(int balance) {
        this.balance = balance;
    }

    public int balance() {
        return this.balance;
    }

    public synchronized int deduct(int deduct) {

        this.balance = this.balance - deduct;

        try {
            wait( 5000 );
        }
        catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return this.balance;
    }

    public synchronized int deposit(int deposit) {

        this.balance = this.balance + deposit;
        return this.balance;
    }

    //--------------------------------
    // 以下は、シングルトンクラスの定義です。
    //--------------------------------
    public static synchronized Pocket getInstance() {

        if( soleInstance == null ) {
            soleInstance = new Pocket( 10000 );  // 10000 円で開始します。
        }

        return soleInstance;
    }
}
