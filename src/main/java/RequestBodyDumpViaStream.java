/*
 * Reads the first line of the request body, up to 1024 bytes, and prints it to standard output
 * twice: as received, and after URL decoding with its bytes reread as Shift_JIS. doGet and doPost
 * both call performTask, which writes nothing to the response and reports any exception as a stack
 * trace.
 */
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <CODE>RequestBodyDumpViaStream</CODE> クラスは、興味深いクラス定義ですが、
 * 実験的な香りが強いクラス定義です。
 */
public class RequestBodyDumpViaStream extends HttpServlet {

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
        return "RequstBodyDumpViaStream, Version 1.0 by Kenta";
    }

    public void performTask( HttpServletRequest req, HttpServletResponse res ) {
        try {
            ServletInputStream in = req.getInputStream();

            byte b[] = new byte[1024];

            // 最大１０２４文字までのバイト文字列しか読み込みません。
            int length = in.readLine( b, 0, b.length );
            // readLine returns -1 at end of stream, so an empty body leaves bs empty. Each byte
            // becomes one char, which keeps URL-encoded ASCII text intact.
            String bs = "";
            for(int i = 0; i < length; i++) {
                bs = bs + (char)b[i];
            }
            System.out.println( "URL encoded byte string: " + bs );

            // %83T のように英字を含む２バイト文字も崩さないよう、バイト列に戻してから Shift_JIS として読みます。
            String decodedBody = new String( URLDecoder.decode( bs, "8859_1" ).getBytes( "8859_1" ), "Shift_JIS" );
            // Decoding as ISO-8859-1 turns each escape into one char with that byte value.
            // getBytes then restores the exact bytes, so Shift_JIS can pair them into double-byte
            // characters.
            System.out.println( "URL decoded body string: " + decodedBody );
        }
        catch(IOException e) {
            // Both catch branches only log, so the client receives an empty response either way.
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
