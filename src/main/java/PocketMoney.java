/*
 * Serves a page that pays out requested amounts from one static balance shared by all requests, to
 * show what happens under concurrent access. GET and POST both reach performTask. A session's
 * first request only shows the balance and a form. Later requests read needMoney, pause for a
 * random time and, if the balance covers the amount, pay it out inside a block locked on the
 * servlet instance, pausing again before subtracting. The form posts back to the same URL passed
 * through encodeURL, so the session can travel in the URL when cookies are unavailable. Any
 * failure is rethrown as ServletException.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <CODE>PocketMoney</CODE> クラスは、同時多重アクセス対する処理を行う
 * サーブレットです。サンプルの都合上、同時に２人以上のユーザがこの
 * サーブレットを実行すると処理の順序が前後したりするため処理のつじつ
 * まが合わなくなる場合があり得ます。
 */
public class PocketMoney extends HttpServlet {

    /**
     * Static, so every instance of this class and every request draw on one balance; the value
     * lives only in memory.
     */
    public static int pocketMoney = 10000;   // 10000円でスタートします。

    /**
     * There is one such field per servlet instance, so concurrent requests handled by the same
     * instance read and write the same value.
     */
    private int deduct;       // これはインスタンス変数です。


    //-------------------------------------------
    // GET リクエストに対応した振る舞いです。
    // ブラウザでこのURL を入力すると、このメソッドが呼び出されます。
    //-------------------------------------------
    public void doGet( HttpServletRequest req, HttpServletResponse res )
                                 throws ServletException, IOException {
        performTask( req, res );
    }

    //-------------------------------------------
    // POST リクエストに対応した振る舞いです。
    //-------------------------------------------
    public void doPost( HttpServletRequest req, HttpServletResponse res )
                                 throws ServletException, IOException {
        performTask( req, res );
    }

    public String getServletInfo() {
        return "PocketMoney, Version 1.0 by Kenta";
    }

    public void performTask( HttpServletRequest req, HttpServletResponse res )
                                 throws ServletException {
        try {
            // 返答用オブジェクトに対するセッションを得ます。
            HttpSession session = req.getSession();

            // Set before getWriter so the writer encodes the Japanese text as Shift_JIS.
            res.setContentType( "text/html; charset=Shift_JIS" );
            
            // クッキー設定ヘッダをキャッシュさせないようにします。
            res.setHeader( "Cache-Control", "no-cache=\"set-cookie,set-cookie2\"" );
            
            
            // レスポンスデータを返す出力ストリームを開きます。
            PrintWriter out = res.getWriter();

            out.println( "<HTML><HEAD><TITLE>PocketMoney</TITLE>" );
            // Together with the Cache-Control header, these tags ask browsers not to cache the
            // page, so each visit shows the current balance.
            out.println( "<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">" );
            out.println( "<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" );
            out.println( "</HEAD><BODY><H1>PocketMoney</H1><PRE>" );

            // A brand-new session gets only the balance and the form; needMoney is read from the
            // session's second request on.
            if( ! session.isNew() ) {
                // Reset first, so a missing, malformed or negative amount falls through as a
                // request for 0.
                deduct=0;
                try {
                    // Integer.valueOf throws NumberFormatException for a missing parameter (null),
                    // for text such as 12a, and for values outside int range. Each case lands in
                    // the empty catch with deduct left at 0 and no pause.
                    int requested = Integer.valueOf( req.getParameter( "needMoney" ) ).intValue();
                    // A negative amount is turned into the same exception, so it is never
                    // subtracted from the balance.
                    if( requested < 0 )
                        throw new NumberFormatException( "negative amount: " + requested );
                    deduct = requested;
                    out.println( deduct + "円の要求" );

                    // 乱数を利用して、時間を進めます。
                    Thread.sleep( (long)(Math.random()*10000) ); // [0から9999]
                }
                catch( NumberFormatException e ) {}

                // The balance is compared before the lock is taken. With a balance of 10000, a
                // request for 3000 prints 10000 and a remainder of 7000, sleeps up to 9999 ms,
                // then subtracts. A request for 20000 instead reports that only 10000 is left.
                if( pocketMoney >= deduct ) {
                    // ------------------
                    // critical section
                    // ------------------
                    synchronized( this ) {
                        // The lock is the servlet instance, so it orders this block only among
                        // requests on that instance. The projected remainder is printed before the
                        // pause and the actual one after it.
                        out.println( pocketMoney + "円の残金から" +deduct + "円を出します（残り" +
                                                                  (pocketMoney-deduct)+ "円）" );
                        // 乱数を利用して、時間を進めます。
                        Thread.sleep( (long)(Math.random()*10000) ); // [0から9999]

                        pocketMoney -= deduct;
                        out.println( deduct + "円を出しました（残り" + pocketMoney + "円）" );
                    }
                }
                else {
                    out.println( pocketMoney + "円しか残っていません" );
                }
            }

            // Printed on every request, including a session's first.
            out.println( "ただいまの残金は" + pocketMoney + "円です" );
            out.println("</PRE>");

            //----------------------------------------
            // 注意！jsesssionid 付きの URL を生成
            //----------------------------------------
            String actionString = "http://" + req.getServerName() +
                                 ":" + req.getServerPort() + req.getRequestURI();

            // encodeURL may append the session ID when the container uses URL rewriting. The
            // result is escaped before it goes into the ACTION attribute because it contains the
            // request URI.
            String URLString = res.encodeURL( actionString );
            out.println( "<FORM ACTION=\"" + escapeHtml( URLString ) + "\" METHOD=\"POST\">" );
            out.println( "<BR>欲しいお金は：<INPUT TYPE=\"text\" NAME=\"needMoney\">" );
            out.println( "<INPUT TYPE=\"submit\" VALUE=\"おねだり\"></FORM></BODY></HTML>" );
            out.flush();

            // (3) 出力ストリームを閉じます。
            out.close();

            // (4) 内部のバッファをフラッシュします。
            res.flushBuffer();
        }
        catch(Throwable tr) {
            // Everything is wrapped, including InterruptedException from the sleeps, so the method
            // only needs to declare ServletException.
            throw new ServletException( tr );
        }
    }

    /**
     * Uses the same replacement as in HttpRequestDump: the five HTML-significant characters become
     * entity references and null becomes the text null.
     */
    static String escapeHtml( String s ) {
        if( s == null ) {
            return "null";
        }
        StringBuffer buf = new StringBuffer( s.length() );
        for( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            switch( c ) {
            case '<':  buf.append( "&lt;" );   break;
            case '>':  buf.append( "&gt;" );   break;
            case '&':  buf.append( "&amp;" );  break;
            case '"':  buf.append( "&quot;" ); break;
            case '\'': buf.append( "&#39;" );  break;
            default:   buf.append( c );
            }
        }
        return buf.toString();
    }
}
