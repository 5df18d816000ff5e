/*
 * Shows a three-field message form and, on POST, stores a non-empty message in the caller's
 * session. The message is set as the AMessage attribute "aMessage". Then the shared
 * SimpleMessageManager.simpleMessageManager object is bound under "simpleMessageManager", so its
 * binding callback runs for every accepted message. GET only shows the form, and the form posts
 * back to this servlet's own URL.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SimpleMessageReceptionist extends HttpServlet {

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

  public String getServletInfo() {
    return "SimpleMessageReceptionist, Version 1.0 by Alex";
  }

  // メッセージの入力フォームを表示する
  private void showForm(PrintWriter body, HttpServletRequest request, HttpServletResponse response) {
    // The form target is rebuilt as an absolute http URL from the server name, the port and the
    // request URI; the query string is not part of the request URI.
    String urlString = "http://" + request.getServerName() + ":" +
                        request.getServerPort() + request.getRequestURI();
    // encodeURL can add the session id for clients without cookies. The result is HTML-escaped
    // because it is placed inside a quoted attribute.
    body.println("<FORM ACTION=\"" + SimpleMessageManager.escapeHtml(response.encodeURL(urlString)) + "\" METHOD=\"POST\">");
    body.println("送信者　　：<INPUT TYPE=\"text\" NAME=\"fromName\"><BR>");
    body.println("宛先　　　：<INPUT TYPE=\"text\" NAME=\"toName\"><BR>");
    body.println("メッセージ：<INPUT TYPE=\"text\" NAME=\"message\"><BR>");
    body.println("<INPUT TYPE=\"submit\" VALUE=\"送信\"></FORM>");
  }

  // メッセージを受け付けて SimpleMessageManager に渡す
  public void performTask(
                HttpServletRequest request,
                HttpServletResponse response) {
    try {
      // The parameter encoding only takes effect if it is set before the first getParameter call;
      // otherwise the Shift_JIS form fields would be decoded with the default encoding.
      request.setCharacterEncoding("Shift_JIS");
      response.setContentType("text/html; charset=Shift_JIS");
      PrintWriter body = response.getWriter();
      body.println("<HTML><HEAD><TITLE>Simple Message Receptionist");
      body.println("</TITLE></HEAD><BODY><H1>メッセージをお預かりします</H1>");

      if ("POST".equals(request.getMethod())) {
        String message = request.getParameter("message");
        // Only the message text is required; fromName and toName may be null or empty and are
        // stored as received.
        if (message == null || message.length() == 0) {
          body.println("メッセージが空なのでお預かりできません<BR>");
        } else {
          // getSession() creates a session when none exists, so the first accepted POST also
          // starts the session whose cookie the tests reuse.
          HttpSession session = request.getSession();
          // The message is stored before the manager is rebound, so it is already in the session
          // when the binding callback runs.
          session.setAttribute("aMessage", new AMessage(session,
            request.getParameter("fromName"), request.getParameter("toName"), message, new Date()));
          // 同じ値を結び直しても valueBound は呼ばれないので、いったん外してから結ぶ
          session.removeAttribute("simpleMessageManager");
          session.setAttribute("simpleMessageManager", SimpleMessageManager.simpleMessageManager);
          body.println("メッセージをお預かりしました<BR>");
        }
      }
      showForm(body, request, response);
      body.println("</BODY></HTML>");
      body.flush();
      body.close();
    } catch (Throwable e) {
      // 何もしない
    }
  }
}
