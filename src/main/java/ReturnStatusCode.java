/*
 * Answers with an HTTP status chosen by the request parameter code, which must name one of the
 * HttpServletResponse status constants listed in definitions. The name is matched against
 * definitions and its number taken from values at the same index; an unknown or missing name
 * yields 400. A short HTML page states the chosen code, then the status is set and the response
 * flushed. Any IOException is only written to standard error.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReturnStatusCode extends HttpServlet {

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
  throws ServletException, IOException {
    // Both methods share one handler, so code may come from a query string or from a form body.
    performTask(request, response);
  }

  public void doPost(HttpServletRequest request,
                    HttpServletResponse response)
  throws ServletException, IOException {
    performTask(request, response);
  }

  public String getServletInfo(){
    return "ReurnStatusCode, Version 1.0 by Alex";
  }

  public void performTask(HttpServletRequest request,
                          HttpServletResponse response)
                          throws ServletException, IOException {
    PrintWriter writer;
    try {
      String[] definitions = {"SC_CONTINUE", "SC_SWITCHING_PROTOCOLS", "SC_OK",
        "SC_CREATED", "SC_ACCEPTED", "SC_NON_AUTHORITATIVE_INFORMATION",
        "SC_NO_CONTENT", "SC_RESET_CONTENT", "SC_PARTIAL_CONTENT", "SC_MULTIPLE_CHOICES",
        "SC_MOVED_PERMANENTLY", "SC_MOVED_TEMPORARILY", "SC_SEE_OTHER", "SC_NOT_MODIFIED",
        "SC_USE_PROXY", "SC_BAD_REQUEST", "SC_UNAUTHORIZED", "SC_PAYMENT_REQUIRED",
        "SC_FORBIDDEN", "SC_NOT_FOUND", "SC_METHOD_NOT_ALLOWED", "SC_NOT_ACCEPTABLE",
        "SC_PROXY_AUTHENTICATION_REQUIRED", "SC_REQUEST_TIMEOUT", "SC_CONFLICT", "SC_GONE",
        "SC_LENGTH_REQUIRED", "SC_PRECONDITION_FAILED", "SC_REQUEST_ENTITY_TOO_LARGE",
        "SC_REQUEST_URI_TOO_LONG", "SC_UNSUPPORTED_MEDIA_TYPE", "SC_REQUESTED_RANGE_NOT_SATISFIABLE",
        "SC_EXPECTATION_FAILED", "SC_INTERNAL_SERVER_ERROR", "SC_NOT_IMPLEMENTED", "SC_BAD_GATEWAY",
        "SC_SERVICE_UNAVAILABLE", "SC_GATEWAY_TIMEOUT", "SC_VERSION_NOT_SUPPORTED"};
      // Must stay index-aligned with definitions: entry i here is the number for the name at entry
      // i there, so a name added to one array needs its value at the same position in the other.
      int[] values = {HttpServletResponse.SC_CONTINUE, HttpServletResponse.SC_SWITCHING_PROTOCOLS,
        HttpServletResponse.SC_OK, HttpServletResponse.SC_CREATED, HttpServletResponse.SC_ACCEPTED,
        HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION, HttpServletResponse.SC_NO_CONTENT,
        HttpServletResponse.SC_RESET_CONTENT, HttpServletResponse.SC_PARTIAL_CONTENT,
        HttpServletResponse.SC_MULTIPLE_CHOICES, HttpServletResponse.SC_MOVED_PERMANENTLY,
        HttpServletResponse.SC_MOVED_TEMPORARILY, HttpServletResponse.SC_SEE_OTHER,
        HttpServletResponse.SC_NOT_MODIFIED, HttpServletResponse.SC_USE_PROXY,
        HttpServletResponse.SC_BAD_REQUEST, HttpServletResponse.SC_UNAUTHORIZED,
        HttpServletResponse.SC_PAYMENT_REQUIRED, HttpServletResponse.SC_FORBIDDEN,
        HttpServletResponse.SC_NOT_FOUND, HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        HttpServletResponse.SC_NOT_ACCEPTABLE, HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED,
        HttpServletResponse.SC_REQUEST_TIMEOUT, HttpServletResponse.SC_CONFLICT,
        HttpServletResponse.SC_GONE, HttpServletResponse.SC_LENGTH_REQUIRED,
        HttpServletResponse.SC_PRECONDITION_FAILED, HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
        HttpServletResponse.SC_REQUEST_URI_TOO_LONG, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
        HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE,
        HttpServletResponse.SC_EXPECTATION_FAILED, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
        HttpServletResponse.SC_NOT_IMPLEMENTED, HttpServletResponse.SC_BAD_GATEWAY,
        HttpServletResponse.SC_SERVICE_UNAVAILABLE, HttpServletResponse.SC_GATEWAY_TIMEOUT,
        HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED};

      String status = request.getParameter("code");
      // These defaults stand whenever no name matches, including when code is absent.
      int statusCode = HttpServletResponse.SC_BAD_REQUEST;
      String reason = "コード:400 SC_BAD_REQUESTを返します";

      // リクエストのパラメーターとコードリストの一致確認
      for (int i=0;i<definitions.length;i++) {
        // Calling equals on the list entry lets a null parameter simply fail to match. Example:
        // code=SC_NOT_FOUND sets 404 and the reason "コード:404 SC_NOT_FOUNDを返します". The names are
        // unique, so at most one entry matches even though the loop does not stop early.
        if (definitions[i].equals(status)) {
          statusCode = values[i];
          reason = "コード:" + values[i] + " " + definitions[i] + "を返します";
        }
      }

      // 送信先に警告をメッセージで表示
      response.setContentType("text/html; charset=Shift_JIS");
      writer = response.getWriter();
      writer.println("<HTML><BODY><BIG>");
      writer.println(reason);
      writer.println("</BIG></BODY></HTML>");

      // 送信先にステータスコードを送信
      response.setStatus(statusCode);
      // Flushing commits the response, so the status set just above has to come before this call
      // to be sent.
      writer.flush();
      writer.close();
      response.flushBuffer();

    } catch(IOException ie) {
      // The error is only logged; nothing replaces what was already written to the client.
      System.err.println("ReturnStatusCode error: " + ie.getMessage());
    }
  }
}
