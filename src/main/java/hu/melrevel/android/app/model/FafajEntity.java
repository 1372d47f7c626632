/*
 * Plain holder for one species' parameter set (p1 to p4, k and dmax), with helpers that wrap each
 * double parameter as a BigDecimal.
 */
package hu.melrevel.android.app.model;

import java.math.BigDecimal;

public class FafajEntity {

  public String fafaj;
  public Double p1;
  public Double p2;
  public Double p3;
  public Double p4;
  public Integer k;
  public Integer dmax;

  public FafajEntity() {}

  public FafajEntity(final String fafaj,
      final Double p1, final Double p2,
      final Double p3, final Double p4,
      final Integer k, final Integer dmax) {

    super();
    this.fafaj = fafaj;
    this.p1 = p1;
    this.p2 = p2;
    this.p3 = p3;
    this.p4 = p4;
    this.k = k;
    this.dmax = dmax;
  }

  public Integer getDmax() {

    return this.dmax;
  }

  /**
   * new BigDecimal(double) keeps the full binary expansion of the double, and a null p1 throws
   * NullPointerException on unboxing; the other three helpers behave the same way.
   */
  public BigDecimal p1Decimal() {

    return new BigDecimal(this.p1);
  }

  public BigDecimal p2Decimal() {

    return new BigDecimal(this.p2);
  }

  public BigDecimal p3Decimal() {

    return new BigDecimal(this.p3);
  }

  public BigDecimal p4Decimal() {

    return new BigDecimal(this.p4);
  }
}
