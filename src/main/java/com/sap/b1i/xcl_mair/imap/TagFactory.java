/*
 * Makes command tags: uppercase hex of a random value whose last decimal digit is a static
 * counter, shared by all instances, that cycles through 1 to 9 and then 0.
 */
package com.sap.b1i.xcl_mair.imap;

final public class TagFactory 
{
   private static int tag = 0;
   public TagFactory()
   {        
   }
   public  String nextTag()
   {
	  tag++;
	  if ( tag == 10 ) tag = 0; //如果等于10就从新赋值0
      return Random(tag);
   }
   public static String Random(int tag)
   {
	   double rNum = Math.random();
		rNum = rNum * 65000;
		// The cast applies to rNum alone, so the counter becomes the value's last decimal digit.
		return Integer.toHexString((int)rNum*10+tag).toUpperCase();
   }
   public static void main(String[] args)
   {
      TagFactory tf = new TagFactory();
      for(int i = 0; i<100 ;i++)
      {
         System.out.println(tf.nextTag());
      }
   }
}
