/**
 * Prints an int array to standard output: its name, one element per line with a comma after all
 * but the last, a closing brace and the length, or a notice if the array is null.
 */
public final class ArrayDump {
  public static void printArray(int[] arr, String name) {
    if (arr == null) {
      System.out.println(name + " is null!");
      return;
    }
    System.out.println(name + "={");
    for (int i = 0; i < arr.length; i++) {
      if (i < arr.length - 1) {
        System.out.println(arr[i] + ",");
      } else {
        System.out.println(arr[i]);
      }

    }
    System.out.println(" }");
    System.out.println("length=" + arr.length);
  }

}
