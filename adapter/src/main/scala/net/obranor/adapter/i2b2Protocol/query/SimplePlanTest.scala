/*
 * Tests how SimplePlan combines with other plans: two simple plans merge into one SimplePlan under
 * Or or And, a compound argument becomes the second child of a new CompoundPlan of the called
 * operator, and withExpr reuses the instance when the expression is unchanged.
 */
package net.obranor.adapter.i2b2Protocol.query

import org.junit.Test
import net.obranor.util.ShouldMatchersForJUnit

//scalastyle:off magic.number
final class SimplePlanTest extends ShouldMatchersForJUnit {
  
  private val t1 = Term("1","1")
  private val t2 = Term("2","2")
  private val t3 = Term("3","3")
  
  @Test
  def testOr(): Unit = {
    val plan = SimplePlan(t1)
    
    // The terms keep argument order, t1 then t2, inside the merged Or.
    plan.or(SimplePlan(t2)) should equal(SimplePlan(Or(Seq(t1,t2))))
    
    // The Or argument is nested as a child rather than flattened into the new Or.
    plan.or(CompoundPlan.Or(Seq(SimplePlan(t2),SimplePlan(t3)))) should equal (CompoundPlan.Or(Seq(SimplePlan(t1),CompoundPlan.Or(Seq(SimplePlan(t2),SimplePlan(t3))))))
    plan.or(CompoundPlan.And(Seq(SimplePlan(t2),SimplePlan(t3)))) should equal (CompoundPlan.Or(Seq(SimplePlan(t1),CompoundPlan.And(Seq(SimplePlan(t2),SimplePlan(t3))))))
  }
  
  @Test
  def testAnd(): Unit = {
    val plan = SimplePlan(t1)
    
    plan.and(SimplePlan(t2)) should equal(SimplePlan(And(Seq(t1,t2))))
    
    plan.and(CompoundPlan.Or(Seq(SimplePlan(t2),SimplePlan(t3)))) should equal(CompoundPlan.And(Seq(SimplePlan(t1),CompoundPlan.Or(Seq(SimplePlan(t2),SimplePlan(t3))))))
    plan.and(CompoundPlan.And(Seq(SimplePlan(t2),SimplePlan(t3)))) should equal(CompoundPlan.And(Seq(SimplePlan(t1),CompoundPlan.And(Seq(SimplePlan(t2),SimplePlan(t3))))))
  }
  
  @Test
  def testWithExpr(): Unit = {
    val plan1 = SimplePlan(t1) 
    
    (plan1 eq plan1.withExpr(t1)) should be(true)
    
    // A different term must yield a new instance, and plan1 must keep t1.
    val plan2 = plan1.withExpr(t2)
    
    (plan1 eq plan2) should be(false)
    
    plan1.expr should equal(t1)
    plan2.expr should equal(t2)
  }
  
  @Test
  def testIsSimpleIsCompound(): Unit = {
    SimplePlan(t1).isSimple should be(true)
    SimplePlan(t1).isCompound should be(false)
  }
}
