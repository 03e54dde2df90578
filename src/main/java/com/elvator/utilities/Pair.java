/*
 * Mutable 2D vector whose instance methods change it in place and return this, so calls can be
 * chained. The static get, unit and random methods all write into one shared resultPair and return
 * it. Each such call therefore overwrites the last result, and callers must copy it with set or
 * newInstance before the next call.
 */
package com.elvator.utilities;

public class Pair
{
	
	private static Pair resultPair=new Pair();
	public float x;
	public float y;
	
	public static Pair newInstance() {
		return new Pair();
	}
	
	public static Pair newInstance(float x, float y)
	{
		return new Pair(x,y);
	}
	
	private Pair(float x, float y)
	{
		this.x=x;
		this.y=y;
	}
	
	private Pair() {}
	
	public static Pair get(float x, float y) {
		resultPair.x=x;
		resultPair.y=y;
		return resultPair;
	}
	
	public static Pair get(Pair p) {
		resultPair.x=p.x;
		resultPair.y=p.y;
		return resultPair;
	}
	
	public static Pair getUnitVector(float radians) {
		resultPair.x=(float) Math.cos(radians);
		resultPair.y=(float) Math.sin(radians);
		return resultPair;
	}
	
	public static Pair randomUnitVector() {
		float dx=(float)(Math.random()*2-1);
		// dx is uniform in -1..1 and dy completes it to length one, with a random sign.
		float dy=(float)Math.sqrt(1f-(dx*dx));
		if (Math.random()>0.5) { dy=-dy; }
		resultPair.x=dx;
		resultPair.y=dy;
		return resultPair;
	}
	
	/**
	 * Both parts are uniform in -1..1, so the length varies and is not normalised.
	 */
	public static Pair randomAnyVector() {
		float dx=(float)(Math.random()*2-1);
		float dy=(float)(Math.random()*2-1);
		resultPair.x=dx;
		resultPair.y=dy;
		return resultPair;
	}
	
	public Pair set(float x, float y) {
		this.x=x;
		this.y=y;
		return this;
	}
	
	public Pair set(Pair p) {
		this.x=p.x;
		this.y=p.y;
		return this;
	}
	
	public Pair normalise() {
		float dist=getDistance();
		// A zero vector divides 0 by 0 here and becomes NaN.
		x/=dist;
		y/=dist;
		return this;
	}
	
	/**
	 * Rotates a quarter turn clockwise: (1,0) becomes (0,-1).
	 */
	public Pair rotate() {
		float tempy=y;
		y=-x;
		x=tempy;
		return this;
	}
	
	public Pair rotate(double radians) {
		float newX = (float) (x*Math.cos(radians) - y*Math.sin(radians));
		float newY = (float) (x*Math.sin(radians) + y*Math.cos(radians));
		x = newX; y = newY;
		return this;
	}
	
	public Pair multiply(float amount) {
		x*=amount;
		y*=amount;
		return this;
	}
	
	public Pair multiply(Pair s) {
		x*=s.x;
		y*=s.y;
		return this;
	}
	
	public Pair subtract(Pair s) {
		x-=s.x;
		y-=s.y;
		return this;
	}
	
	public Pair add(float x, float y) {
		this.x+=x;
		this.y+=y;
		return this;
	}
	
	public Pair add(Pair s) {
		x+=s.x;
		y+=s.y;
		return this;
	}
	
	public Pair floor() {
		// Casting truncates toward zero, so -1.5 becomes -1, unlike Math.floor.
		x=(int)x;
		y=(int)y;
		return this;
	}
	
	public Pair squared() {
		x*=x;
		y*=y;
		return this;
	}
	
	public Pair absolute() {
		x=Math.abs(x);
		y=Math.abs(y);
		return this;
	}
	
	public Pair ceil() {
		x = (float) Math.ceil(x);
		y = (float) Math.ceil(y);
		return this;
	}
	
	public Pair round() {
		x = (float) Math.round(x);
		y = (float) Math.round(y);
		return this;
	}
	
	public float getDistance() {
		return (float) Math.sqrt(x*x+y*y);
	}
	
	public float getDistance(Pair p) {
		float xDist=Math.abs(x-p.x);
		float yDist=Math.abs(y-p.y);
		return (float) Math.sqrt(xDist*xDist+yDist*yDist);
	}
	
	public float getFastDistanceRatio(Pair p) {
		// does not sqrt out the distance, as sqrt is slow
		// since we're comparing distances, this doesn't matter
		float xDist=Math.abs(x-p.x);
		float yDist=Math.abs(y-p.y);
		// Squared distance, which orders points the same way as the true distance.
		return xDist*xDist+yDist*yDist;
	}
	
	@Override
	public String toString() {
		return ""+x+":"+y;
	}
	
	/**
	 * Angle from this point to the given point, in the range [0, 2*PI).
	 * @param tx
	 * @param ty
	 * @return
	 */
	public float getAngle(float tx, float ty)
	{
		float result= (float)Math.atan2(ty-y,tx-x);
		// atan2 gives -PI..PI, so negatives are lifted by a full turn; for example, -PI/2 becomes
		// 3PI/2.
		while (result < 0f) { result = (float) (result + 2*Math.PI); }
		return result;
	}
	
	public float getAngle()
	{
		// Unlike getAngle(tx, ty), this returns the raw atan2 range of -PI..PI.
		float result= (float)Math.atan2(y,x);
		return result;
	}
	
	public float dotProduct(Pair n) {
	   return (x*n.x+y*n.y);
	}
	
	/**
	 * Perpendicular distance from the line through the point along the direction; the projection
	 * assumes the direction has length one.
	 */
	public float distanceToLine(float pointX, float pointY, float directionX, float directionY) {

	   float dx,dy;

	   dx = pointX-x;
	   dy = pointY-y;

	   float dot=dx*directionX+dy*directionY;

	   // points on the far side are treated as very distant
	   if (dot>0) {
	      return 100000f;
	   }

	   dx = dx-(directionX)*dot;
	   dy = dy-(directionY)*dot;

	   return (float) Math.sqrt(dx*dx+dy*dy);
	}
}
