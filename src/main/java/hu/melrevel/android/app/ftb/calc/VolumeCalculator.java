/*
 * Fits a power curve y = a*x^b to the numeric values stored in each series' records, then turns
 * each record's fitted value and diameter into a two-decimal BigDecimal estimate built from the
 * series' four coefficients and exponent. analyze drives the work: it parses records into points,
 * fits by least squares on logarithms, fills in each record's computed height and volume, and
 * keeps the series in samples only if isValid holds. With detailed output it also sums counts per
 * diameter, computes mean and variance, and samples a power curve and a Gaussian curve for
 * plotting. Every constructor except the context-only one runs the analysis, and the getters total
 * over the kept series.
 */
package hu.melrevel.android.app.ftb.calc;

import android.content.Context;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.ForestRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VolumeCalculator {

	/**
	 * Holds only series that passed isValid after analysis; the totalling getters read it, so it
	 * stays empty after the context-only constructor.
	 */
	List<SampleSeries> samples = new ArrayList<SampleSeries>();
	Context context;

	public VolumeCalculator(Context context) {
		super();
		this.context = context;
	}

	/** Az azonosítóhoz tartozó összes minta elemzése, részletes kimenet nélkül. */
	public VolumeCalculator(Context context, String forestId) {
		this(context);
		// Each name from the lookup is analyzed on its own, without detailed output; an empty
		// lookup leaves samples empty.
		loadSamples(forestId);
	}	

	/** Egy minta elemzése részletes kimenet nélkül. Létrehozza a SampleSeries leíró adat 
	 * példányt és elvégzi a számításokat.
	 */
	public VolumeCalculator(Context context, String sampleName, String forestId) {
		this(context);
		analyze(sampleName, forestId, false);
	}
	
	/** Egy minta elemzése. Létrehozza a SampleSeries leíró adat példányt, elvégzi a 
	 * számításokat. Ha részletes kimenetet kértek, elkészíti a görbéket is, ábrázolásra 
	 * feldolgozza az adatokat.
	 */
	public VolumeCalculator(Context context, String sampleName, String forestId, boolean detailedOutput) {
		this(context);
		analyze(sampleName, forestId, detailedOutput);
	}	
	
	/**
	 * Order matters: the fit must come before evaluatePower, min/max must be set before
	 * buildPowerCurve, and aggregateCounts must precede computeStatistics, which sets the mean and
	 * variance that buildSampleCurve's gaussian needs.
	 */
	private void analyze(String sampleName, String forestId, boolean detailedOutput) {
		SampleSeries s = new SampleSeries(context, sampleName, forestId);
		
		List<DataPoint> dataPoints = null; 
		dataPoints = toDataPoints(s.getRecords());
		
		// With one point the slope denominator in fitRegression is exactly zero, so such series
		// are dropped before fitting and never added.
		if (dataPoints.size() < 2)
			return;
		
		fitRegression(dataPoints, s, detailedOutput);
		if (detailedOutput) {
			s.setDataPoints(dataPoints);
			s.setPowerCurve(buildPowerCurve(s));
			
			s.setAggregatedCounts(aggregateCounts(s));
			computeStatistics(s);
			s.setSampleCurve(buildSampleCurve(s));
		}
		
		/* Becslések rekordonként */
		for (ForestRow r : s.getRecords()) {
			// The curve is evaluated at getDiameter, although the fit used getAtmero as x; the
			// result becomes the height input of the volume estimate.
			r.setComputedHeight(evaluatePower(s, new Double(r.getDiameter())));
			r.setVolume(adjustedEstimate(s, r.getComputedHeight(), r.getAtmero()));
		}
		
		if (s.isValid()) {
			s.computeSummary();
			samples.add(s);
		}
	}
	
	private void loadSamples(String forestId)
	{

		List<String> fafajs = DbHelper.getInstance(context).getFafajsForRetId(forestId);
		
    	for (String fafaj : fafajs) {
    		analyze(fafaj, forestId, false);
    	}
	}

	/** A pontokra az y = a*x^b hatványfüggvényt illeszti (log-log lineáris regresszióval), 
	 * megbecsüli az a és b értékeket. 
	 * */
	private void fitRegression(List<DataPoint> dataPoints, SampleSeries s, boolean diagram) {
		
		if (dataPoints == null || dataPoints.size() == 0)
			return;
		
		List<Double> xMetricValues = new ArrayList<Double>();
		List<Double> yCountValues = new ArrayList<Double>();

		
		Double logXValue; 
		Double logYValue;
		Double logXYValue;
		Double logXSquare;
		Double sumLogX = 0d;
		Double sumLogY = 0d;
		Double sumLogXY = 0d;
		Double sumOfLogXSquare = 0d;
		Double minValue = dataPoints.get(0).getX();
		Double maxValue = dataPoints.get(0).getX();

		
		for (DataPoint dPt : dataPoints) {
			if (diagram && dPt.getX() != null && dPt.getY() != null 
					&& !xMetricValues.contains(dPt.getX())) {
				xMetricValues.add(Math.log(dPt.getX()));
				yCountValues.add(dPt.getY());

				minValue = Math.min(minValue, dPt.getX());
				maxValue = Math.max(maxValue, dPt.getX());
			}
			
			// x is truncated to an integer before the logarithm; x or y of zero gives negative
			// infinity and negative values give NaN, which spreads into a and b.
			logXValue = Math.log(dPt.getXAsInt());
			logYValue = Math.log(dPt.getY());
			logXYValue=logXValue*logYValue;
			logXSquare=Math.pow(logXValue, 2);
 
			sumLogX = sumLogX + logXValue;
			sumLogY = sumLogY + logYValue;
			sumOfLogXSquare=sumOfLogXSquare+logXSquare;
			sumLogXY=sumLogXY+logXYValue;
		}
		
		// Least-squares slope in log space: b = (Σlnx·lny − Σlnx·Σlny/n) / (Σ(lnx)² − (Σlnx)²/n).
		// For points (1,2) and (2,8): (1.441 − 0.961) / (0.480 − 0.240) = 2.
		Double exponent=(sumLogXY-((sumLogX*sumLogY)/dataPoints.size()))/(sumOfLogXSquare-
				((sumLogX*sumLogX)/dataPoints.size()));
		s.setExponent(exponent);
		
		// Intercept ln a = (Σlny − b·Σlnx)/n, read back after setExponent; for the example (2.773
		// − 1.386)/2 = 0.693, so a = e^0.693 = 2, giving y = 2x².
		Double amplitude=(sumLogY-(s.getExponent()*sumLogX))/dataPoints.size();
		s.setAmplitude(Math.exp(amplitude));
		
		if (diagram) {
			s.setMinValue(minValue);
			s.setMaxValue(maxValue);
		}
	}

	
	/** Leíró statisztikák (átlag, szórásnégyzet, csúcssűrűség) számítása az összesített eloszlásra. */
	private void computeStatistics(SampleSeries s) {
		if (s.getDataPoints() == null || s.getDataPoints().size() == 0)
			return;
		
		// The sort works in place, so the list held by the series is reordered as well.
		List<DataPoint> aggregated = s.getAggregatedCounts();
		
    	/* Rendezés szint szerint. */
    	Collections.sort(aggregated, new Comparator<DataPoint> () {
				@Override
				public int compare(DataPoint p1, DataPoint p2) {
					return p1.getX().compareTo(p2.getX());
				}
    	}); 
    	
		// An int, so each compound addition truncates its double product. For (10,3), (12,5),
		// (16,2): 2·5 + 4·2 = 18, then 2·3 = 6 gives 24.
		int histogramArea = 0;
		Double width, count;
		/* histogramArea ~ integrál y*dx, téglalap közelítéssel. */
		for (int i = 1; i < aggregated.size(); i++) {
			width = aggregated.get(i).getX() - aggregated.get(i - 1).getX();
			count = aggregated.get(i).getY();

			histogramArea += width * count;
		}
		
		/* Az első pont kétszeres súllyal. */
		histogramArea += 2 *aggregated.get(0).getY();
		
		// Returning here leaves mean, variance and peak density unset, so gaussian later returns
		// null.
		if (histogramArea == 0)
			return;
		
    	Double mean = 0d;
    	Double total = 0d;
    	DataPoint levelPoint;
    	
    	/* X \bar = (SUM Xi*ni)/m*/
		for (Iterator<DataPoint> it = aggregated.iterator(); it.hasNext();) {
			levelPoint = it.next();
   	    	mean += levelPoint.getX() * levelPoint.getY();
   	    	total += levelPoint.getY();
    	}
		
		// Stops at a total count of one or less, which keeps the divisor total − 1 below positive.
		if (total <= 1)
			return;
    	
    	if (total != 0) mean = mean / total;
    	else return;
		
		/* s(x)^2 = (SUM (Xi-XBar)^2*ni)/m-1*/
    	Double variance = 0d;
    	
		for (Iterator<DataPoint> it = aggregated.iterator(); it.hasNext();) {
			levelPoint = it.next();
			variance += Math.pow(levelPoint.getX() - mean, 2) * levelPoint.getY();
		}

    	// Sample variance with the total count as n; for the example mean 12.2 and variance 43.6/9
    	// ≈ 4.84.
    	variance = variance / (total - 1);

    	// Peak of a normal density, 1/√(2πσ²); gaussian multiplies it by the area to scale the
    	// curve to the histogram.
    	Double peakHeight = 1 / Math.sqrt(variance * 2 * Math.PI);
    	
    	s.setHistogramArea(histogramArea);
    	s.setMean(mean);
    	s.setVariance(variance);
    	s.setPeakDensity(peakHeight);
	}

	/** A rekordok vesszővel elválasztott értékeit (szint, érték) pontokká alakítja. */
	private List<DataPoint> toDataPoints(List<ForestRow> records) {

		List<DataPoint> dataPoints = new ArrayList<DataPoint>();

		for (ForestRow r : records) {
    		if (r.getHeights() != null && !"".equals(r.getHeights())) {
    	    	// A record gives one point per comma-separated entry, all sharing the record's
    	    	// getAtmero as x; an empty entry such as in "1,,2" makes parseDouble throw
    	    	// NumberFormatException.
    	    	String[] heights = r.getHeights().split(",");
    	    	double value = 0d;
    	    	for (String heightText : heights) {
    	    		value = Double.parseDouble(heightText.trim());
    	    		dataPoints.add(new VolumeCalculator.DataPoint(r.getAtmero(), value));
    	    	}
    		}
    	}
		
		return dataPoints;
	}
	
	/** Az illesztett a*x^b hatványfüggvény értéke; negatív eredmény helyett 0. */
	private Double evaluatePower(SampleSeries s, Double xPoint) {
		if (s.getAmplitude() == null || s.getExponent() == null || xPoint == null)
			return null;

		xPoint = s.getAmplitude() * Math.pow(xPoint, s.getExponent());
		// NaN also fails the comparison, so it is returned as 0 as well.
		return xPoint >= 0 ? xPoint : 0;
	}
	
	private List<DataPoint> buildSampleCurve(SampleSeries s) {
		List<DataPoint> curve = new ArrayList<DataPoint>();
		Double start = null;
		Double end = null;
		
		if (s.getAggregatedCounts() != null && s.getAggregatedCounts().size() != 0)
			start = s.getAggregatedCounts().get(0).getX();
		if (s.getAggregatedCounts() != null && s.getAggregatedCounts().size() != 0)
			end = s.getAggregatedCounts().get(s.getAggregatedCounts().size()-1).getX();
		
		if (start == null || end == null)
			return curve;
		
		// Steps of one hundredth of the range; when start equals end the loop never runs and the
		// curve is empty.
		Double interval = (end - start) / new Double(100d);
		
		for (; start < end; start += interval) {
			curve.add(new DataPoint(start, gaussian(s, start)));
		}
		
		return curve;
	}
	
	private List<DataPoint> aggregateCounts(SampleSeries s) {
		List<DataPoint> aggregated = new ArrayList<DataPoint>();
		
		// TreeMap keeps keys ascending, so the result is sorted by diameter and repeated diameters
		// are merged: rows (12,3), (12,2), (10,1) give (10,1), (12,5).
		Map<Integer, Integer> countByDiameter = new TreeMap<Integer, Integer>();

		for (ForestRow r : s.getRecords()) {
			if (countByDiameter.get(r.getAtmero()) != null) {
				Integer sum = countByDiameter.get(r.getAtmero());
				countByDiameter.put(r.getAtmero(), sum + r.getCount());
			} else {
				countByDiameter.put(r.getAtmero(), r.getCount());
			}
		}
				
		Iterator diameterKeys = countByDiameter.keySet().iterator();
    	int key = 0;
    	
    	while (diameterKeys.hasNext()) {
    		key = (Integer)diameterKeys.next();
    		aggregated.add(new DataPoint(key, new Double(countByDiameter.get(key))));
    	}

    	return aggregated;
	}
	
	private List<DataPoint> buildPowerCurve(SampleSeries s) {
		List<DataPoint> curve = new ArrayList<DataPoint>();
		
		if (s.getMinValue() == null || s.getMaxValue() == null)
			return curve;
		
		if (s.getAmplitude() == null || s.getExponent() == null)
			return curve;
		
		// The curve starts at 2 or lower and ends at min(70, dmax + 3), extended to maxValue if
		// larger. With min 8, max 40 and dmax 30 it runs from 2 to 40 in steps of 0.38.
		Double start = Math.min(s.getMinValue(), 2d);
		Double end = Math.min(70d, s.getSampleInfo().getDmax() + 3);
		end = Math.max(s.getMaxValue(), end);
		Double interval = (end - start) / new Double(100d);
		
		for (; start < end; start += interval) {
			curve.add(new DataPoint(start, evaluatePower(s, start)));
		}
		
		return curve;
	}
	
	private Double gaussian(SampleSeries s, Double xPoint) {
		if (s.getMean() == null || s.getVariance() == null || xPoint == null)
			return null;
		
		// area × peak × e^(−(x−mean)²/(2·variance)); at x = mean this is area × peak.
		return s.getHistogramArea() * s.getPeakDensity() * Math.pow(Math.E, - Math.pow(xPoint - s.getMean(), 2) / (2 * s.getVariance()));
	}
	
	/** Becsült érték a megadott szinten. Ha a szint nagyobb a referencia szintnél, a referencia 
	 * szinten számolt értéket a két szint négyzetének arányával skálázza. Két tizedesre kerekít. */

	public static BigDecimal adjustedEstimate(SampleSeries sample, Double height, Integer diameter) {
		
	    // A missing sample info returns this zero unrounded.
	    BigDecimal result = new BigDecimal(0);
	    
		if (sample.getSampleInfo() != null) {
			Integer D0=sample.getSampleInfo().dmax;
			// Above the reference diameter the estimate is taken at dmax and scaled by (d/dmax)²;
			// for dmax 40 and d 50 the factor is 2500/1600 = 1.5625.
			if (D0.compareTo(diameter)==-1) {
		    	BigDecimal dNegyzete=new BigDecimal(Math.pow(diameter, 2));
		    	BigDecimal D0Negyzete=new BigDecimal(Math.pow(D0, 2));
		    	BigDecimal negyzetHanyados=dNegyzete.divide(D0Negyzete, 20, BigDecimal.ROUND_HALF_UP);
		    	result=estimateValue(sample, height, D0).multiply(negyzetHanyados);
			}	
			else {
				result = estimateValue(sample, height, diameter);
			}
	    	// Half-even rounding to two decimals, so 0.125 becomes 0.12.
	    	result=result.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		}	
    	
    	return result;
    }
	
	private static BigDecimal estimateValue(SampleSeries s, Double height, Integer diameter) {
		
		BigDecimal a=s.getSampleInfo().p1Decimal();
    	BigDecimal b=s.getSampleInfo().p2Decimal();
    	BigDecimal c=s.getSampleInfo().p3Decimal();
    	BigDecimal d=s.getSampleInfo().p4Decimal();
    	Integer exp=s.getSampleInfo().k;
    	
    	// First factor: a + b·d·h + c·d + d·h, with the coefficients read from sample info.
    	BigDecimal elso = a.add(b.multiply(new BigDecimal(diameter*height))).add(c.multiply(new BigDecimal(diameter))).add(d.multiply(new BigDecimal(height)));
    	
    	// A height of exactly 1.3 makes this factor infinite, and new BigDecimal(double) throws
    	// NumberFormatException on infinity or NaN.
    	BigDecimal masodik = new BigDecimal(Math.pow((height/(height-1.3)), exp));
    	
    	// d²·h / 10⁸; with the two factors before it this is the returned product.
    	BigDecimal harmadik = new BigDecimal(Math.pow(diameter, 2)*height/Math.pow(10, 8));
    	
    	return elso.multiply(masodik).multiply(harmadik);
	}

	/** Egy (x, y) adatpont. */
	public class DataPoint {

		private Double xValue = null;
		private Double yValue = null;

		public DataPoint(Double x, Double y) {
			xValue = x;
			yValue = y;
		}

		public DataPoint(Integer x, Double y) {
			xValue = x.doubleValue();
			yValue = y;
		}

		public Double getX() {
			return xValue;
		}

		/**
		 * Truncates toward zero, so 12.9 becomes 12; a null x throws NullPointerException.
		 */
		public Integer getXAsInt() {
			return xValue.intValue();
		}

		public Double getY() {
			return yValue;
		}
	}

	
	/** GETTERs **/
	
	public List<SampleSeries> getSamples() {
		return samples;
	}
	
	public Integer getTotalCount() {
		Integer total = 0;
		for(SampleSeries ss : samples) {
			total += ss.getTotalCount();
		}
		return total;
	}
	
	/**
	 * Each series is rounded before summing, so 1.4 + 1.4 totals 2, not 3; the other rounded
	 * getters work the same way.
	 */
	public Double getRoundedNormalizedCount() {
		Double total = 0d;
		for(SampleSeries ss : samples) {
			total += Math.round(ss.getNormalizedCount());
		}
		return total;
	}
	
	public Double getRoundedNormalizedSum() {
		Double total = 0d;
		for(SampleSeries ss : samples) {
			total += Math.round(ss.getNormalizedSum());
		}
		return total;
	}
	
	public Double getRoundedWeightedSum() {
		Double total = 0d;
		for(SampleSeries ss : samples) {
			total += Math.round(ss.getWeightedSum());
		}
		return total;
	}
	
	public Double getRoundedScaledTotal() {
		Double total = 0d;
		for(SampleSeries ss : samples) {
			total += Math.round(ss.getScaledTotal());
		}
		return total;
	}
}
