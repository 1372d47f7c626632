/*
 * Holds one sample's tally records for a forest area, loaded from the database by the constructor,
 * together with fitted curve and statistics values that other code stores through the setters.
 * computeSummary adds up volume times count and the counts, then scales that sum by stand area
 * over sample area. It then picks the record where the running count reaches 60 percent of the
 * total and averages that record's heights. When it finds a height average, it passes the series
 * to VolumeCalculator.adjustedEstimate. weightedSum and totalCount are never reset, so calling
 * computeSummary again adds the records a second time.
 */
package hu.melrevel.android.app.ftb.calc;

import android.content.Context;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.ftb.calc.VolumeCalculator.DataPoint;
import hu.melrevel.android.app.model.FafajEntity;
import hu.melrevel.android.app.model.ForestArea;
import hu.melrevel.android.app.model.ForestRow;

import java.math.BigDecimal;
import java.util.List;

public class SampleSeries {
	
	private String name;
	
	List<ForestRow> records;
	
	FafajEntity sampleInfo;

	private Double amplitude;
	
	/** A hatványgörbe kitevője: y = a*x^b */
	private Double exponent;
	
	List<VolumeCalculator.DataPoint> dataPoints;
	List<VolumeCalculator.DataPoint> powerCurve;
	List<VolumeCalculator.DataPoint> aggregatedCounts;
	List<VolumeCalculator.DataPoint> sampleCurve;
	
	int histogramArea;
	
	Double mean;
	
	Double variance;
	
	Double peakDensity;
	
	Double weightedSum;
	
	Double standArea;
	
	Double sampleArea;
	
	Double scaledTotal;
	
	Integer totalCount;
	
	Double minValue;
	
	Double maxValue;
	
	boolean valid = false;
	
	Integer level;
	
	Double averageHeight;
	
	BigDecimal adjustedResult;
	
	public SampleSeries(Context context, String sampleName, String forestId) {
		super();
		name = sampleName;
		ForestArea forestArea =  DbHelper.getInstance(context).getForestArea(forestId);
		
		sampleInfo = DbHelper.getInstance(context).getFafajEntity(sampleName);
		// A missing forest area leaves both areas at zero. Double division by zero then yields
		// Infinity or NaN in scaledTotal, getNormalizedCount and getNormalizedSum.
		sampleArea= forestArea != null ? forestArea.sampleArea.doubleValue() : 0d;
		standArea= forestArea != null ? forestArea.standArea.doubleValue() : 0d;
		records = DbHelper.getInstance(context).queryFtbRecords(forestId, sampleName);
		weightedSum = 0d;
		totalCount = 0;
		
		// The series counts as valid only when a species entry was found and at least one record
		// exists.
		valid = sampleInfo != null && records.size() != 0;
	}
	
	/** GETTER * SETTERs **/
	
	public void setAmplitude(Double a) {
		amplitude = a;
	}
	
	public void setDataPoints(List<DataPoint> pts) {
		dataPoints = pts;
	}

	public void setExponent(Double e) {
		exponent = e;
	}
	
	public void setPeakDensity(Double p) {
		peakDensity = p;
	}
	
	public void setPowerCurve(List<DataPoint> curve) {
		powerCurve = curve;
	}
	
	public void setSampleCurve(List<DataPoint> curve) {
		sampleCurve = curve;
	}
	
	public void setAggregatedCounts(List<DataPoint> ac) {
		aggregatedCounts = ac;
	}

	public void setMean(Double m) {
		mean = m;
	}
	
	public void setHistogramArea(int m) {
		histogramArea = m;
	}

	public void setVariance(Double v) {
		variance = v;
	}
	
	public void setMaxValue(Double mx) {
		maxValue = mx;
	}
	
	public void setMinValue(Double mn) {
		minValue = mn;
	}
	
	public void computeSummary() {
		
		if (records == null && sampleArea == null && standArea == null)
			return;
		
		for (ForestRow r : records) {
			// Each record adds volume times count, so volume 0.8 with count 5 adds 4.0.
			weightedSum += r.getVolume().doubleValue() * r.getCount();
			totalCount += r.getCount();
		}
		
		// Extrapolates from the sample plot to the stand: weightedSum 4.0 with stand area 10 and
		// sample area 0.5 gives 80.
		scaledTotal = weightedSum * (standArea / sampleArea);
		
		/* Az a rekord, amelynél a halmozott darabszám eléri az összes 60%-át. */
		Double sumPart = new Double(totalCount * 0.6);
		Double sumItems = 0d;
		// With counts 5, 3, 2 the total is 10 and the threshold is 6. The running sum is 5, then
		// 8, so the loop stops at index 1.
		int index = 0;
		
		for (ForestRow fr : records) {
			sumItems += fr.getCount();
			// level is assigned before the break check, so it belongs to the same record that
			// records.get(index) returns below.
			level = fr.getAtmero();
			if (sumItems >= sumPart)
				break;
			index++;
		}
		
		ForestRow row = records.get(index);
		if (row.getHeights() != null && !"".equals(row.getHeights())) {
	    	// The heights text is split on commas and trimmed: "12.5, 13" gives a sum of 25.5 over
	    	// 2 entries, an average of 12.75.
	    	String[] heights = row.getHeights().split(",");
	    	double value = 0d;
	    	Double sum = 0d;
	    	for (String heightText : heights) {
	    		value = Double.parseDouble(heightText.trim());
	    		sum += value;
	    	}
	    	averageHeight = sum / heights.length;
		}
		// If the chosen record has no heights, averageHeight stays null and adjustedResult is not
		// computed.
		if (averageHeight != null)
			adjustedResult = VolumeCalculator.adjustedEstimate(this, averageHeight, level);
	}

	public Double getAmplitude() {
		return amplitude;
	}

	public List<DataPoint> getDataPoints() {
		return dataPoints;
	}

	public Double getExponent() {
		return exponent;
	}

	public Double getPeakDensity() {
		return peakDensity;
	}

	public List<DataPoint> getPowerCurve() {		
		return powerCurve;
	}
	
	public Integer getTotalCount() {
		return totalCount;
	}
	
	public Double getNormalizedCount() {
		// Integer divided by Double is done in double arithmetic and gives the count per unit of
		// sample area.
		return totalCount / sampleArea;
	}
	
	public String getName() {
		return name;
	}

	public List<ForestRow> getRecords() {
		return records;
	}
	
	public FafajEntity getSampleInfo() {		
		return sampleInfo;
	}

	public List<DataPoint> getSampleCurve() {
		return sampleCurve;
	}

	public List<DataPoint> getAggregatedCounts() {
		return aggregatedCounts;
	}
	
	public Double getNormalizedSum() {
		// The weighted volume per unit of sample area, unlike scaledTotal, which is extrapolated
		// to the whole stand.
		return weightedSum / sampleArea;
	}

	public Double getMean() {
		return mean;
	}
	
	public int getHistogramArea() {
		return histogramArea;
	}
	
	public Double getVariance() {
		return variance;
	}

	public BigDecimal getAdjustedResult() {
		return adjustedResult;
	}
	
	public Double getStandArea() {
		return standArea;
	}

	public Double getWeightedSum() {
		return weightedSum;
	}
	
	public Double getSampleArea() {
		return sampleArea;
	}
	
	public Double getScaledTotal() {
		return scaledTotal;
	}
	
	public Integer getLevel() {
		return level;
	}
	
	public Double getAverageHeight() {
		return averageHeight;
	}
	
	public Double getMaxValue() {
		return maxValue;
	}
	
	public Double getMinValue() {
		return minValue;
	}
	
	public boolean isValid() {
		return valid;
	}
}
