/*
 * Serves the kitchen step of the restaurant order flow. The caller's order comes in the request
 * attributes Sender, Selections and Numbers, which only server-side code can set, and the dishes
 * are in the RestaurantMenu held in the servlet context under "menu". When Sender is "Waitress",
 * each nonzero count is subtracted from the matching item's stock and one line per dish is
 * printed. Any other caller gets only a refusal line. GET and POST both go to performTask.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestaurantChef extends HttpServlet {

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
    return "RestaurantChef, Version 1.0 by Alex";
  }

  // 注文の数だけ在庫から減らして料理する（ウェイトレスのページに書き込むのでライターは閉じない）
  public void performTask(
                HttpServletRequest request,
                HttpServletResponse response) {
    try {
      // Calling equals on the literal makes a missing Sender attribute (null) count as a refusal
      // instead of throwing.
      if (!"Waitress".equals(request.getAttribute("Sender"))) {
        response.setContentType("text/html; charset=Shift_JIS");
        response.getWriter().println("シェフはウェイトレスの注文だけをお作りします");
        return;
      }
      PrintWriter writer = response.getWriter();
      RestaurantMenu menu = (RestaurantMenu)getServletContext().getAttribute("menu");
      String[] selections = (String[])request.getAttribute("Selections");
      int[] numbers = (int[])request.getAttribute("Numbers");
      // Selections and Numbers are parallel arrays, so numbers[i] is the count for selections[i].
      for (int i=0; i<selections.length; i++) {
        // Dishes ordered zero times are skipped, so they get no line and their stock is unchanged.
        if (numbers[i] != 0) {
          RestaurantMenuItem item = menu.getItem(selections[i]);
          // Items are shared by every request through the context menu, so the subtraction is done
          // while holding the menu's monitor.
          synchronized (menu) {
            item.stock -= numbers[i];
          }
          writer.println(item.selection + " を " + numbers[i] + " 人前お作りします（シェフ）<BR>");
        }
      }
    } catch (Throwable e) {
    }
  }
}
