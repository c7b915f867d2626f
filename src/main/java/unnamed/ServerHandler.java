/*
 * Implements the JDK HttpServer callback that receives each incoming HttpExchange.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class ServerHandler implements HttpHandler {
   @Override
   public void handle(HttpExchange httpExchange) {
   }
}
