/*
 * Keeps a table of messages and lists them as an HTML page. The servlet instance also acts as a
 * session binding listener: init publishes it in a static field and creates the shared table. Each
 * time it is bound into a session, valueBound copies that session's aMessage attribute into the
 * table, keyed by its accepted time. performTask then shows every stored message, escaped for
 * HTML.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SimpleMessageManager extends HttpServlet implements HttpSessionBindingListener {

  /**
   * Holds the most recently initialized instance, so other code can bind this listener into a
   * session.
   */
  public static SimpleMessageManager simpleMessageManager;

  private static Hashtable messages;

  public void init(){
    simpleMessageManager = this;
    // A new table is created on every init, which drops any messages stored before it.
    messages = new Hashtable();                           // メッセージを保管するハッシュテーブル
  }

  public String getServletInfo() {
    return "SimpleMessageManager, Version 1.0 by Alex";
  }

  // HTMLに出力する文字列をエスケープする
  static String escapeHtml(Object value) {
    if (value == null) {
      return null;
    }
    String text = value.toString();
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i<text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buffer.append("&amp;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  // セッションにバインドされた時のイベント割り込み
  public synchronized void valueBound(HttpSessionBindingEvent event) {
    // Requires the session to already hold an AMessage under aMessage at the moment this object is
    // bound.
    AMessage newAMessage = (AMessage)event.getSession().getAttribute("aMessage");
    Date time = newAMessage.acceptedTime;
    // Messages with equal accepted times replace one another, since the time is the only key.
    messages.put(time, newAMessage);
  }

  // セッションからバインドが解除された時のイベント割り込み
  public synchronized void valueUnbound(HttpSessionBindingEvent event) {
    // do nothing
  }

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
              throws ServletException, IOException {
    performTask(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
              throws ServletException, IOException {
    performTask(request, response);
  }

  // 預かったメッセージの一覧を表示する
  public void performTask(
                HttpServletRequest request,
                HttpServletResponse response) throws ServletException {

    try{
      response.setContentType("text/html; charset=Shift_JIS");
      PrintWriter body = response.getWriter();
      body.println("<HTML><HEAD><TITLE>Simple Message Manager");
      body.println("</TITLE></HEAD><BODY><H1>今までに預かったメッセージの一覧です</H1><PRE>");

      // 保管されたメッセージをすべて表示
      Enumeration keys = messages.keys();
      if (!keys.hasMoreElements()) {
        body.println("メッセージはありません");
     }
      while (keys.hasMoreElements()) {
        // Hashtable enumeration follows no time order, so messages are not listed chronologically.
        Date keyObject = (Date)keys.nextElement();
        AMessage item = (AMessage)messages.get(keyObject);
        body.println();
        body.println(" 送信者　　： " + escapeHtml(item.fromName));
        body.println(" 宛先　　　： " + escapeHtml(item.toName));
        body.println(" メッセージ： " + escapeHtml(item.message));
        body.println(" 承り時刻　： " + item.acceptedTime);
      }
      body.println("</BODY></HTML>");
      body.flush();
      body.close();
      response.flushBuffer();
    } catch(Throwable ee) {
      throw new ServletException(ee);
    }
  }
}
