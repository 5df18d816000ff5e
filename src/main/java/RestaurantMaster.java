/*
 * Serves the stock check of the restaurant order flow. For a request whose Sender attribute is
 * "Waitress", it looks up each entry of the Selections and Numbers attribute arrays in the shared
 * context menu. For every dish ordered beyond its stock, it prints the remaining count. It only
 * reads stock and never changes it; any other caller gets a one-line refusal.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestaurantMaster extends HttpServlet {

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

  public String getServletInfo(){
    return "RestaurantMaster, Version 1.0 by Alex";
  }

  // 在庫を越えた注文に残りの数を答える（ウェイトレスのページに書き込むのでライターは閉じない）
  public void performTask(
                HttpServletRequest request,
                HttpServletResponse response) {
    try {
      if (!"Waitress".equals(request.getAttribute("Sender"))) {
        response.setContentType("text/html; charset=Shift_JIS");
        response.getWriter().println("マスターはウェイトレスにだけお答えします");
        return;
      }
      PrintWriter writer = response.getWriter();
      RestaurantMenu menu = (RestaurantMenu)getServletContext().getAttribute("menu");
      String[] selections = (String[])request.getAttribute("Selections");
      int[] numbers = (int[])request.getAttribute("Numbers");
      // Every selection is looked up, including those ordered zero times; a zero count never
      // exceeds a nonnegative stock.
      for (int i=0; i<selections.length; i++) {
        RestaurantMenuItem item = menu.getItem(selections[i]);
        // The comparison is strictly greater, so ordering exactly the stock passes; with stock 10,
        // an order of 11 prints "remaining 10".
        if (numbers[i] > item.stock) {
          writer.println("申し訳ありません、" + item.selection + " は残り " + item.stock + " 食です（マスター）<BR>");
        }
      }
    } catch (Throwable e) {
    }
  }
}
