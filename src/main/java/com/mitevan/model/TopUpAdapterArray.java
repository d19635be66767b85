/*
 * Plain holder for five public text fields and a boolean flag that starts false.
 */
package com.mitevan.model;

public class TopUpAdapterArray
{
      public String id;
      public String number;
      public String name;
      public String sellingPrice;
      public String localAmount;
      public boolean isCopy=false;


}
