/*
 * Serves a restaurant ordering page over two requests per customer, tracked by the session
 * attribute waitressSessionStage. A new or finished session is set to "first", takes the shared
 * busy flag and is shown the order form from getOrder. The next posted form is parsed into
 * quantities, totalled and checked against each item's stock. An order over stock includes the
 * RestaurantMaster servlet and shows the form again; otherwise RestaurantChef is included, the
 * bill is printed and the stage becomes "second". The menu and busy flag are created once by init
 * and shared through the servlet context.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RestaurantWaitress extends HttpServlet {

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
              throws ServletException, IOException {
    // GET and POST go through the same handler, so the session stage alone decides which page is
    // produced.
    performTask(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
              throws ServletException, IOException {
    performTask(request, response);
  }

  // 注文フォームを表示する
  public void getOrder(
                       PrintWriter writer,
                       HttpServletRequest request,
                       HttpServletResponse response,
                       RestaurantMenu menu,
                       HttpSession session
  ) {

    writer.println("<BR>メニューをどうぞ<BR>");

    // Absolute URL back to this servlet; getRequestURI leaves out the query string, so the form
    // posts to the bare path.
    String urlString = "http://" + request.getServerName() + ":" +
                        request.getServerPort() + request.getRequestURI();
    String encodedURLString = response.encodeURL(urlString);
    // When the session ID did not arrive in a cookie, it is appended by hand as ";jsessionid=" so
    // the posted form rejoins the same session, replacing whatever encodeURL produced.
    if (!request.isRequestedSessionIdFromCookie()) {
      encodedURLString
       = urlString + ";jsessionid=" + session.getId();
    }

    // フォームの表示
    writer.println("<FORM ACTION=\"" + escapeHtml(encodedURLString) + "\" METHOD=\"POST\">");
    writer.println("<TABLE><TR><TH>本日のセレクション</TH><TH>値段</TH><TH>ご注文数</TH></TR>");
    String[] rep = menu.repertory;
    // The outer loop over repertory keeps table rows in repertory order, and each menu key is
    // scanned for the item whose selection matches that entry.
    for (int i=0; i<rep.length; i++){
      for (Enumeration enumeration=menu.keys();enumeration.hasMoreElements();) {
        RestaurantMenuItem item = menu.getItem((String)enumeration.nextElement());
        if (rep[i] == item.selection){
          // The hidden Selections field is written just before its Number field, so both arrive in
          // the same order and performTask can pair them by index.
          writer.println("<INPUT TYPE=\"hidden\" NAME=\"Selections\" VALUE=\"" + item.selection + "\">");
          writer.println("<TR><TD>" + item.selection + "</TD><TD>" + item.price + "</TD>");
          // MAXLENGTH 2 limits browser input to two characters, so quantities typed into this form
          // stay at 99 or below.
          writer.println("<TD><INPUT TYPE=\"text\" MAXLENGTH=\"2\" NAME=\"Number\" VALUE=\"\"</TD></TR>");
        }
      }
    }
    writer.println("</TABLE>");
    writer.println("<INPUT TYPE=\"reset\" VALUE=\"リセット\">");
    writer.println("<INPUT TYPE=\"submit\" VALUE=\"送信\"></FORM>");
  }

  // サーブレットの情報を返す
  public String getServletInfo(){
    return "RestaurantWaitress, Version 1.0 by Alex";
  }

  // サーブレットの初期化
  public void init(){
    // The null check leaves any menu and busy flag already in the context untouched, so every
    // request works on the same two objects.
    ServletContext application = getServletContext();
    if (application.getAttribute("menu") == null) {
      application.setAttribute("menu", new RestaurantMenu());
      application.setAttribute("menuBusyFlag", new RestaurantMenuBusyFlag());
    }
  }

  // HTMLに出力する文字列をエスケープする
  private static String escapeHtml(String text) {
    // Null passes through as null. Example: a"b<c becomes a&quot;b&lt;c.
    if (text == null) {
      return null;
    }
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

  public void performTask(
                HttpServletRequest request,
                HttpServletResponse response) throws ServletException {

    // レスポンスの内容タイプを設定
    try {
      // The content type is set before getWriter, because the writer's charset is fixed when it is
      // obtained.
      response.setContentType("text/html; charset=Shift_JIS");
      // リロードされた時にもサーブレットが実行されるように
      // レスポンスのヘッダに起因する論理キャッシュをキャンセルしておく
      response.setHeader("Cache-Control", "no-cache");

      ServletContext application = getServletContext();

      HttpSession session = request.getSession();
      String waitressSessionStage = (String)session.getAttribute("waitressSessionStage");
      // The session expires after 300 seconds without a request.
      session.setMaxInactiveInterval(60*5);
      PrintWriter writer = response.getWriter();
      writer.println("<HTML><HEAD><TITLE>Restaurant Waitress</TITLE>");
      writer.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
      writer.println("<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">");
      writer.println("</HEAD><BODY><H1>レストラン・クレス</H1><BR>");

      // Stored by init; the check below turns the customer away when the menu is empty or has no
      // repertory.
      RestaurantMenu menu = (RestaurantMenu)application.getAttribute("menu");
      RestaurantMenuBusyFlag mBusyFlag
                        = (RestaurantMenuBusyFlag)application.getAttribute("menuBusyFlag");

      // レストランの開店確認
      if (menu.isEmpty() || menu.repertory == null) {
        writer.println("申し訳ありません、開店の用意が出来ておりません。またお越しください。");
        writer.println("<BR>");
      } else if (session.isNew() || waitressSessionStage == null || waitressSessionStage == "second") {
        // 新規顧客のための処理
        session.setAttribute("waitressSessionStage", "first");
        // Taken when a new customer's form is shown and released only after a posted order is
        // handled. A session that never posts back leaves the flag taken until its watchdog frees it
        // after 5 minutes.
        mBusyFlag.getBusyFlag();      // 新規顧客が入るために指定フラグを“ビジー”に転ずる
        // With the stage now "first", the next request from this session is handled as a posted
        // order.
        getOrder(writer, request, response, menu, session);     // フォームの表示
      } else {
        // 引き続きのフォームへの処理
        // 数量の入力確認
        request.setAttribute("Sender", "Waitress");
        // A request at stage "first" with no Number field, such as a reload by GET, shows the form
        // again without releasing the busy flag.
        String[] numbers = request.getParameterValues("Number");
        if (numbers == null || numbers.length == 0) {
          // フォーム（追注文）を表示
          writer.println("申し訳ありません、もう一度注文をお願いします<BR>");
          getOrder(writer, request, response, menu, session);
        } else {
          // 数量の入力確認
          int[] orderedNumbers = new int[numbers.length];
          // 品名の入力確認
          String[] orders = request.getParameterValues("Selections");
          for (int j=0;j<numbers.length;j++) {
            try {
              // A blank, non-numeric or negative quantity counts as 0 and that line is skipped in
              // the total and stock check.
              orderedNumbers[j] = Integer.valueOf(numbers[j]).intValue();
              if (orderedNumbers[j] < 0)
                throw new NumberFormatException("negative quantity: " + numbers[j]);
            } catch(NumberFormatException nfe) {
              orderedNumbers[j] = 0;
            }
          }
          // The selections and parsed quantities go on the request so the servlets included below
          // receive them with the same request object.
          request.setAttribute("Selections", orders);
          request.setAttribute("Numbers", orderedNumbers);
          int value = 0;
          // Walks orders by index into orderedNumbers, so the form must post one Number per
          // Selections in the same order. If fewer numbers than selections arrive, this indexes
          // past the end and the request fails with a server error.
          for (int k=0;k<orders.length;k++) {
            if (orderedNumbers[k] != 0) {
              writer.println(escapeHtml(orders[k]) + " を " + orderedNumbers[k] + "<BR>");
              RestaurantMenuItem item = menu.getItem(orders[k]);
              // Example: 2 of an item priced 800 plus 1 priced 500 give a total of 2100.
              value = value + orderedNumbers[k] * item.price;
              // 在庫を越えた注文かどうかの判定
              if (item.stock < orderedNumbers[k]) {
                // One line over stock is enough to send the whole order down the retry path.
                request.setAttribute("Cause", "toMuchOrder");
              }
            }
          }
          writer.println("ご注文頂きました（ウェイトレス）<BR>");
          if (request.getAttribute("Cause") == "toMuchOrder"){
            // 在庫をオーバーして注文された場合は再度のフォーム（追注文）表示
            RequestDispatcher dispatcher = application.getRequestDispatcher("/servlet/RestaurantMaster");
            dispatcher.include(request, response);                      // 在庫確認
            writer.println("もう一度メニューをどうぞ（ウェイトレス）<BR>");
            getOrder(writer, request, response, menu, session);         // フォームの表示
            mBusyFlag.freeBusyFlag();                                   // ビジーフラグを解除
          } else {
            RequestDispatcher dispatcher =
                  application.getRequestDispatcher("/servlet/RestaurantChef");
            dispatcher.include(request, response);
            // Stage "second" makes the next request from this session start over as a new
            // customer.
            session.setAttribute("waitressSessionStage", "second");     // 会計の確認とお帰りの案内
            mBusyFlag.freeBusyFlag();                                   // ビジーフラグを解除
            writer.println("お食事をごゆっくりどうぞ（ウェイトレス）<BR>");
            writer.println("ご会計は" + value + "円になります、またお越しください（ウェイトレス）");
            String urlString = "http://" + request.getServerName() + ":" +
                                request.getServerPort() + request.getRequestURI();
            // This form goes by GET to the plain URL; with or without the old session, the next
            // visit lands in the new-customer branch.
            writer.println("<FORM ACTION=\"" + escapeHtml(urlString) + "\" METHOD=\"GET\">");
            writer.println("<INPUT TYPE=\"submit\" VALUE=\"新規顧客ご来店\"></FORM>");
          }
        }
      }
      writer.println("</BODY></HTML>");
      writer.flush();
      writer.close();
    } catch (Throwable e) {
      // Any Throwable raised while building the page is wrapped in a ServletException.
      throw new ServletException(e);
    }
  }

}
