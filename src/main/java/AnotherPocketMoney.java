/*
 * Each visit shows the shared Pocket balance and a form asking for an amount; on a returning
 * session it parses needMoney, deducts it when the balance covers it, and prints the balance
 * before and after. init fetches the Pocket from Pocket.getInstance, so all requests and sessions
 * share one balance. The form posts back to this same URL, passed through encodeURL so the session
 * can be tracked without cookies.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AnotherPocketMoney extends HttpServlet {
  Pocket mother_sPocketMoney;
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "AnotherPocketMoney, Version 1.0 by Hanako";
  }

  public void init() {
    if (mother_sPocketMoney == null)
      mother_sPocketMoney = Pocket.getInstance();
  }

  public void performTask(HttpServletRequest req, HttpServletResponse res)
    throws ServletException {
    try {
      HttpSession session = req.getSession();
      res.setContentType("text/html; charset=Shift_JIS");
      res.setHeader("Cache-Control", "no-cache=\"set-cookie,set-cookie2\"");
      PrintWriter out = res.getWriter();
      out.println("<HTML><HEAD><TITLE>AnotherPocketMoney");
      out.println("</TITLE></HEAD><BODY><H1>AnotherPocketMoney</H1><PRE>");

      // A new session gets only the form, so the first visit never deducts anything.
      if (!session.isNew()) {
        int needMoney = 0;
        try {
          // Missing or non-numeric input throws NumberFormatException, and negative values are
          // turned into the same exception; with the empty catch, any bad input leaves needMoney
          // at 0.
          int requested = Integer.valueOf(req.getParameter("needMoney"));
          if (requested < 0)
            throw new NumberFormatException("negative amount: " + requested);
          needMoney = requested;
          out.println(needMoney + "円の要求");
        }
        catch (NumberFormatException nfe) {}
        // With balance 10000 and needMoney 3000 this prints a remainder of 7000 before deduct
        // runs; a request above the balance only reports what is left.
        if (mother_sPocketMoney.balance() >= needMoney) {
          out.println(mother_sPocketMoney.balance() + "円の残金から" +
            needMoney + "円を出します（残り" +
            (mother_sPocketMoney.balance() - needMoney) + "円）");
          mother_sPocketMoney.deduct(needMoney);
          out.println(needMoney + "円を出しました（残り" +
            mother_sPocketMoney.balance() + "円）");
        }
        else
          out.println(mother_sPocketMoney.balance() + "円しか残っていません");
      }

      out.println("ただいまの残金は" + mother_sPocketMoney.balance() + "円です");
      out.println("</PRE>");
      String url = "http://" + req.getServerName() + ":" +
        req.getServerPort() + req.getRequestURI();
      String encodeURL = res.encodeURL(url);
      out.println("<FORM ACTION=\"" + PocketMoney.escapeHtml(encodeURL) + "\" METHOD=\"POST\">");
      out.println("<BR>欲しいお金は：<INPUT TYPE=\"text\" NAME=\"needMoney\">");
      out.println("<INPUT TYPE=\"submit\" VALUE=\"おねだり\"></FORM></BODY></HTML>");
      out.flush();
      out.close();
      res.flushBuffer();
    }
    catch (Throwable theException) {
      // Any failure, errors included, is rethrown wrapped in ServletException for the container to
      // handle.
      throw new ServletException(theException);
    }
  }
}
