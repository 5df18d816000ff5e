/*
 * Sets one version-1 cookie named foo with value bar and echoes its toString as plain text.
 * service is overridden directly, so every HTTP method gets the same response.
 */
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cookie25
  extends HttpServlet {

  public void init (ServletConfig config)
    throws ServletException {
    super.init (config);
  }

  public void service (HttpServletRequest request,
           HttpServletResponse response)
    throws IOException {
    response.setContentType ("text/plain");
    Cookie version1 = new Cookie ("foo", "bar");
    version1.setVersion (1);
    // 100*86400 seconds is 8,640,000, which is 100 days.
    version1.setMaxAge (100*86400);
    // Added before the output stream is opened and written, while headers can still be sent.
    response.addCookie (version1);
    ServletOutputStream out = response.getOutputStream ();
    out.println ("Set cookie " + version1.toString ());
    out.close ();
  }
}
