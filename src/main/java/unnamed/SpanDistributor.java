/*
 * Sizes cells along two independent axes, "first" and "second", to fit an available length. Each
 * cell is fixed (flag 0) or flexible. The add methods append to parallel size and flag vectors and
 * keep running totals and fixed sums. distribute keeps fixed cells as they are and scales flexible
 * ones in proportion to the space left over. fitsWithin tests whether given lengths can be met on
 * both axes.
 */
package unnamed;

import java.util.Vector;

public final class SpanDistributor {

  int     totalSecond       = 0;
  int     totalFirst        = 0;
  public int     fixedSecond       = 0;
  public int     fixedFirst        = 0;
  private boolean secondHasFlex     = false;
  private boolean firstHasFlex      = false;
  /**
   * Parallel to firstFlexible, and addFirst keeps both vectors the same length.
   */
  Vector  firstSizes        = new Vector();
  private Vector  firstFlexible     = new Vector();
  Vector  secondSizes       = new Vector();
  private Vector  secondFlexible    = new Vector();


  public final void addFirst ( int cellSize, int flexible ) {
    firstSizes.addElement( new Integer( cellSize ) );
    firstFlexible.addElement( new Integer( flexible ) );
    totalFirst += cellSize;
    if ( flexible == 0 ) {
      fixedFirst += cellSize;
    } else {
      firstHasFlex = true;
    }
  }

  public final void addSecond ( int cellSize, int flexible ) {
    secondSizes.addElement( new Integer( cellSize ) );
    secondFlexible.addElement( new Integer( flexible ) );
    totalSecond += cellSize;
    if ( flexible == 0 ) {
      fixedSecond += cellSize;
    } else {
      secondHasFlex = true;
    }
  }

  /**
   * Example: sizes 10 (fixed), 20 and 30 (flexible), available 86 give flexRange 50 and
   * availForFlex 76. The flexible cells become 1520/50=30 and 2280/50=45, for a sum of 85. The
   * spare unit goes to the first flexible cell, giving [10,31,45]. If flexible cells exist but all
   * have size 0, flexRange is 0 and the division throws ArithmeticException.
   */
  private static Vector distribute ( Vector sizes, Vector flexible,
                                     int total, int fixed, int available ) {
    Vector result = new Vector();
    int sum = 0;
    int flexRange    = total - fixed;
    int availForFlex = available - fixed;
    for ( int i = 0; i < sizes.size(); i++ ) {
      int cellSize = ((Integer) sizes.elementAt( i )).intValue();
      int v;
      if ( ((Integer) flexible.elementAt( i )).intValue() == 0 ) {
        v = cellSize;
      } else {
        v = cellSize * availForFlex / flexRange;
      }

      sum += v;
      result.addElement( new Integer( v ) );
    }


    // One pass only, so each flexible cell gains at most one unit of truncation remainder,
    // starting from the front.
    for ( int i = 0; i < result.size() && sum < available; i++ ) {
      if ( ((Integer) flexible.elementAt( i )).intValue() != 0 ) {
        int x = ((Integer) result.elementAt( i )).intValue();
        result.setElementAt( new Integer( x + 1 ), i );
        sum++;
      }
    }
    return result;
  }

  public final Vector distributeSecond ( int availableWidth ) {
    return distribute(secondSizes,  secondFlexible,  totalSecond,
			fixedSecond,  availableWidth);


  }

  public final Vector distributeFirst ( int availableHeight ) {
    return distribute(firstSizes, firstFlexible, totalFirst,
                         fixedFirst,  availableHeight);
  }

  /**
   * Each axis must have room for its fixed sum. It must also either contain a flexible cell or
   * match its total exactly.
   */
  public final boolean fitsWithin ( int secondAvail,  int firstAvail ) {
    if ( secondAvail >= fixedSecond && firstAvail >= fixedFirst ) {
      if ( secondHasFlex || secondAvail == totalSecond ) {
        return  firstHasFlex || firstAvail == totalFirst;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public final int getFirstSize ( int i ) {
    return ((Integer) firstSizes.elementAt( i )).intValue();
  }

  public final int getSecondSize ( int i ) {
    return ((Integer) secondSizes.elementAt( i )).intValue();
  }
}
