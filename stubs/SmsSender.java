/**
 * Stand-in for the SMS billing service, which cannot be had here. It sends nothing: start2 answers
 * at once, on the caller's thread, through listener.onSendFailure(answer). The answer is 1
 * (unpaid / phone suspended), so no purchase is ever granted.
 */
public final class SmsSender {

   /**
    * Code passed to onSendFailure: 1 unpaid, 2 no SMS permission, 0 paid. Only test code changes
    * it; the game never does.
    */
   static int answer = 1;

   static void start2(String[] bodies, String[] addresses, short[] amounts, SendTask listener) {
      listener.onSendFailure(answer);
   }
}
