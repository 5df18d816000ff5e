/*
 * Shows a servlet that refuses to start: init throws an UnavailableException built with only a
 * message, which the servlet API treats as permanent unavailability. The container therefore takes
 * the servlet out of service instead of routing requests to service, which would otherwise answer
 * with a fixed plain-text line.
 */
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* permanently に利用することができないサーブレットの例です。
*/
public class PermanentlyUnavailable extends HttpServlet {
     public void init(ServletConfig config) throws ServletException {
         // 永遠に利用することができない状態にします。
         throw new UnavailableException("Permanently Unavailable");
     }

     public void service(HttpServletRequest req,HttpServletResponse res)
                                                throws IOException {
         res.setContentType("text/plain");
         ServletOutputStream out=res.getOutputStream();
         out.println("I'm supposed to be unavailable");
         out.close();
     }
}
