/*
 * Renders everything a servlet can read from an incoming GET or POST request as an HTML page.
 * doGet and doPost both hand off to performTask. performTask sets the Shift_JIS content type and
 * lets dumpRequest write the page head and every section, then closes the PRE, BODY and HTML tags
 * itself, so the two must run in that order to give well-formed markup. dumpRequest lists request
 * properties, parameters, headers, attributes and cookies, and passes each string through
 * escapeHtml so characters such as < and & appear as text rather than markup. Parameter names and
 * values and header values are re-read from ISO-8859-1 characters as Shift_JIS before escaping.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <CODE>HttpRequestDump</CODE> クラスは、受け取った HTTP リクエストの情報を
 * ディスプレイに表示するサーブレットです。
 */
public class HttpRequestDump extends HttpServlet {

    //-------------------------------------------
    // GET リクエストに対応した振る舞いです。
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
        return "HttpRequestDump, Version 1.0 by Kenta";
    }

    public void performTask( HttpServletRequest req, HttpServletResponse res )
                                 throws ServletException, IOException {
        // The charset must be set before getWriter is called, because the writer's encoding is
        // fixed when it is obtained.
        res.setContentType( "text/html; charset=Shift_JIS" );

        // レスポンスデータを返す出力ストリームを開きます。
        PrintWriter out = res.getWriter();

        // HTTP リクエストを出力します。
        dumpRequest( req, out );

        // Closes the tags that dumpRequest opened, since dumpRequest leaves the PRE block open.
        out.println("</PRE></BODY></HTML>" );
        // Flushing before close pushes the buffered page into the response, and flushBuffer
        // afterwards commits whatever the container still holds.
        out.flush();

        // (3) 出力ストリームを閉じます。
        out.close();

        // (4) 内部のバッファをフラッシュします。
        res.flushBuffer();
    }


    //-------------------------------------------------
    // 引数で渡された、HTTP リクエストの情報をディス
    // プレイに出力するメソッドです。
    //--------------------------------------------------
    public void dumpRequest( HttpServletRequest req, PrintWriter out ) {
        // Writes the page head and opens a PRE block so each println shows on its own line in the
        // browser; performTask supplies the closing tags.
        out.println( "<HTML><HEAD><TITLE>" );
        out.println( "要求オブジェクトの情報" );
        out.println( "</TITLE></HEAD>" );
        out.println( "<BODY><H1>要求オブジェクトの情報</H1><PRE>" );
        // Every nullable string goes through escapeHtml, which prints the word null for an absent
        // value, so a field left unset, such as the auth type on an unauthenticated request, still
        // produces a line.
        out.println( "getAuthType: " +  escapeHtml( req.getAuthType() ) );
        out.println( "getCharacterEncoding: " + escapeHtml( req.getCharacterEncoding() ) );
        // Ints are printed directly; the servlet API reports -1 here when the body length is
        // unknown.
        out.println( "getContentLength: " + req.getContentLength() );
        out.println( "getContentType: " + escapeHtml( req.getContentType() ) );
        out.println( "getMethod: " + escapeHtml( req.getMethod() ) );
        out.println( "getPathInfo: " + escapeHtml( req.getPathInfo() ) );
        out.println( "getPathTranslated: " + escapeHtml( req.getPathTranslated() ) );
        out.println( "getProtocol: " + escapeHtml( req.getProtocol() ) );
        out.println( "getQueryString: " + escapeHtml( req.getQueryString() ) );
        out.println( "getRemoteAddr: " + escapeHtml( req.getRemoteAddr() ) );
        out.println( "getRemoteHost: " + escapeHtml( req.getRemoteHost() ) );
        out.println( "getRemoteUser: " + escapeHtml( req.getRemoteUser() ) );
        out.println( "getRequestURI: " + escapeHtml( req.getRequestURI() ) );
        out.println( "getRequestedSessionId: " +
                                      escapeHtml( req.getRequestedSessionId() ) );
        // The boolean is boxed only to call toString, which yields true or false.
        out.println( "isRequestedSessionIdValid: " +
                            ( new Boolean( req.isRequestedSessionIdValid() )
                                               ).toString() );
        out.println( "isRequestedSessionIdFromCookie: " +
                       ( new Boolean( req.isRequestedSessionIdFromCookie() )
                                               ).toString() );
        out.println( "isRequestedSessionIdFromURL: " +
                          ( new Boolean( req.isRequestedSessionIdFromURL() )
                                               ).toString() );
        out.println( "getScheme: " + escapeHtml( req.getScheme() ) );
        out.println( "getServerName: " + escapeHtml( req.getServerName() ) );
        out.println( "getServerPort: " + req.getServerPort() );
        ServletContext context = this.getServletContext();
        // getRealPath is given the full request URI, so the printed path depends on how the
        // container maps that URI; when it cannot translate it returns null, which is printed as
        // null.
        out.println( "getRealPath: " +
                              escapeHtml( context.getRealPath( req.getRequestURI() ) ) );
        
        out.println( "getServletPath: "  + escapeHtml( req.getServletPath() ) );
        out.println( "getContextPath: " + escapeHtml( req.getContextPath() ) );
        
        // 要求パラメタを表示します。
        out.println();
        out.println( "要求パラメタ:" );
        // The raw Enumeration yields Objects, hence the String casts below.
        Enumeration enume = req.getParameterNames();
        while( enume.hasMoreElements() ) {
            String parameterName = (String)enume.nextElement();
            String[] values = req.getParameterValues( parameterName );

            try {
              // Each char is taken to carry one raw byte, as ISO-8859-1 does. getBytes("8859_1")
              // recovers those bytes and the String constructor reads them as Shift_JIS, so chars
              // U+0083 and 'T' become bytes 0x83 0x54 and decode as a single character.
              String canonicalName =
                  new String( parameterName.getBytes( "8859_1" ), "Shift_JIS" );
              out.println( "      " + escapeHtml( canonicalName ) + ":" );
            }
            catch( UnsupportedEncodingException e ) {
              // If either charset is unsupported, only this marker line is printed and the loop
              // goes on with the values.
              out.println( "UnsupportedException" + "の例外が発生" );
            }

            // A parameter can repeat, so each of its values is printed on its own indented line
            // under the name and converted the same way.
            for( int i=0; i < values.length; i++ ) {
                try {
                  String canonicalValue =
                         new String( values[i].getBytes("8859_1"), "Shift_JIS" );
                  out.println( "      " + escapeHtml( canonicalValue ) );
                }
                catch( UnsupportedEncodingException e ) {
                  out.println( "UnsupportedException" + "の例外が発生" );
                }
            }
        }

        // 要求ヘッダのダンプ
        out.println();
        out.println( "要求ヘッダのダンプ:" );
        // The Enumeration variable is reused for header names; only the values are re-decoded,
        // while the names are escaped as sent.
        enume = req.getHeaderNames();
        while( enume.hasMoreElements() ) {
            String name = (String)enume.nextElement();

            // getHeader returns only the first value of a header that appears more than once.
            String value = req.getHeader( name );
            try {
                String canonicalValue = new String( value.getBytes( "8859_1" ), "Shift_JIS" );
                out.println( "  " + escapeHtml( name ) + " : " + escapeHtml( canonicalValue ) );
            }
            catch( UnsupportedEncodingException e ) {
              out.println( "UnsupportedException" + "の例外が発生" );
            }
        }


        // 特性（Attibute)のダンプ。
        out.println();
        out.println( "属性(Attributes):" );
        // Attributes are arbitrary objects stored on the request and are printed through their
        // toString.
        enume = req.getAttributeNames();
        while( enume.hasMoreElements() ) {
            String name = (String)enume.nextElement();
            Object attrib = req.getAttribute( name );
            out.println( "  " + escapeHtml( name ) + " : " + escapeHtml( attrib.toString() ) );
        }

        // クッキー（Cookies)のダンプ。
        out.println();
        out.println( "クッキー(Cookies):" );
        // getCookies returns null rather than an empty array when the request carries no cookies,
        // hence this check. The next guard skips the listing when the array is empty or its first
        // slot is null.
        if( req.getCookies() != null ) {
            Cookie[] cookies = req.getCookies();
            if( (cookies.length > 0) && (cookies[0] != null) ) {
                for( int i = 0; i < cookies.length; i++ ) {
                    String name = cookies[i].getName();
                    String value = cookies[i].getValue();
                    out.println( "  " + escapeHtml( name ) + " : " + escapeHtml( value ) );
                }
            }
        }
        
        out.println();
        out.println( "***　以上　***" );
    }

    //----------------------------------------------
    // 引数の文字列を１６進数で表示するメソッドです。
    //----------------------------------------------
    public String dumpString( String str ) {
        // Builds a label holding the string in parentheses, followed by each char code in base 16.
        // For example, "ab" gives "(ab)の16進表示: 61 62 " with a trailing space. A null str throws
        // NullPointerException at toCharArray.
        StringBuffer buf = new StringBuffer();
        char [] chars = str.toCharArray();
        buf.append( "(" + str + ")" + "の16進表示: " );
        for(int i = 0; i < chars.length; i++) {
            // Radix 16 gives lowercase digits without padding, so a char below 0x10 prints as one
            // digit, e.g. a tab prints as 9.
            buf.append( Integer.toString( chars[i], 16 ) + " " );
        }
     
        return new String( buf );
    }

    /**
     * Replaces the five characters that have meaning in HTML with entity references and copies all
     * others, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input becomes the four
     * letters null. The buffer starts at the input length and grows when entities lengthen the
     * result.
     */
    private static String escapeHtml( String s ) {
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
