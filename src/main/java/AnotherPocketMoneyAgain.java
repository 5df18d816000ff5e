/*
 * Same pocket-money flow as the Pocket-based servlet, but on AnotherPocket: for a returning
 * session, lock() is taken before the amount is parsed, checked and deducted, and unlock() is
 * called after the current balance is printed. The form URL is built as encodeURL gives it, or
 * with the session id appended by hand when the id did not come from a cookie. Failures are
 * rethrown as ServletException.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AnotherPocketMoneyAgain extends HttpServlet {
  AnotherPocket mother_sPocketMoney;
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "AnotherPocketMoneyAgain, Version 1.0 by Hanako";
  }

  public void init() {
    if (mother_sPocketMoney == null)
      mother_sPocketMoney = AnotherPocket.getInstance();
  }

  public void performTask(HttpServletRequest req, HttpServletResponse res)
    throws ServletException {
	  try {
		HttpSession session = req.getSession();
	    res.setContentType("text/html; charset=Shift_JIS");
	    res.setHeader("Cache-Control", "no-cache=\"set-cookie,set-cookie2\"");
	    PrintWriter writer = res.getWriter();
	    writer.println("<HTML><HEAD><TITLE>AnotherPocketMoneyAgain");
	    writer.println("</TITLE></HEAD><BODY><H1>AnotherPocketMoneyAgain</H1><PRE>");
	    
	    if (!session.isNew()) {
	    	int needMoney = 0;
	    	// 排他処理開始
	    	mother_sPocketMoney.lock();
	    	try {
	    		// Missing, non-numeric or negative input ends in the empty catch and leaves
	    		// needMoney at 0, so nothing is deducted.
	    		int requested = Integer.valueOf(req.getParameter("needMoney"));
	    		if (requested < 0)
	    			throw new NumberFormatException("negative amount: " + requested);
	    		needMoney = requested;
	    		writer.println(needMoney + "円の要求");
	    	} catch (NumberFormatException nfe) {}
	    	// The check, the deduct and the follow-up prints all run after lock(), so they form
	    	// one bracketed sequence with respect to other callers of lock.
	    	if (mother_sPocketMoney.balance() >= needMoney) {
	    		writer.println(mother_sPocketMoney.balance() + "円の残金から" + needMoney + "円を出します（残り" + (mother_sPocketMoney.balance() - needMoney) + "円）");
	    		// deduct waits up to five seconds inside AnotherPocket, all while this request
	    		// still holds the lock.
	    		mother_sPocketMoney.deduct(needMoney);
	    		writer.println(needMoney + "円を出しました（残り" + mother_sPocketMoney.balance() + "円）");
	    	}
	    	else 
	    		writer.println(mother_sPocketMoney.balance() + "円しか残っていません");
	    }
	    
	    writer.println("ただいまの残金は" + mother_sPocketMoney.balance() + "円です");
	    // ここまで排他処理
	    mother_sPocketMoney.unlock();
	    writer.println("</PRE>");
	    // Cookieでセッションが渡されていないときはURLにセッションIDを付ける
	    String url = "http://" + req.getServerName() + ":" + req.getServerPort() + req.getRequestURI();
	    String encodeURL = res.encodeURL(url);
	    if (!req.isRequestedSessionIdFromCookie())
	    	encodeURL = url + ";" + "jsessionid="+session.getId();
	    writer.println("<FORM ACTION=\"" + PocketMoney.escapeHtml(encodeURL) + "\" METHOD=\"POST\">");
	    writer.println("<BR>欲しいお金は：<INPUT TYPE=\"text\" NAME=\"needMoney\">");
	    writer.println("<INPUT TYPE=\"submit\" VALUE=\"おねだり\"></FORM></BODY></HTML>");
	    writer.flush();
	    writer.close();
	    res.flushBuffer();    	
	  }
	  catch (Throwable theException) {
		throw new ServletException(theException);
	  }
  }
}
