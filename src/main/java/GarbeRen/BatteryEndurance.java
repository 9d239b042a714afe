/*
 * Estimates how much of a fixed 2000 mA-hr battery has been used and how long it will last, from
 * the install and instrument times in seconds, the sample count and the sample period. The
 * constructor stores these and runs calculateLife once, which fills used_power, power_remaining,
 * daysRemaining and calculationsOK and prints the breakdown to standard output.
 * getPercentBatteryLife and getBatteryEndurance only read those results, so new inputs need a new
 * object.
 */
package GarbeRen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class BatteryEndurance {
  /**
   * 86400 seconds; converts the seconds inputs to days and sets samples per day.
   */
  final double seconds_per_day = 24.*60.*60.; 
  final double quiescent_current = 0.601; // mA-hr/day
  final double self_discharge_current = 0.067; // mA-hr/day
  
  /**
   * 0.601 + 0.067 = 0.668 mA-hr for each day with no sampling.
   */
  double waitConsumptionPerDay = quiescent_current + self_discharge_current; // quiescent plus self-discharge, mA-hr/day
  final double measurement_time_seconds = 0.44; // seconds for one measurement 
  final double measurement_current = 0.000371; // mA-hr per sample
  /**
   * 0.067 × 0.44 / 86400 adds about 3.4e-7, giving roughly 0.000371 mA-hr per sample.
   */
  final double sampleConsumption = measurement_current + self_discharge_current*measurement_time_seconds/seconds_per_day; // per sample, including self-discharge during the measurement
final double derated_battery_capacity = 2000.; // mA-hrs
 // end of adjustable values.

	// eventually, make our calculations and return a value for % battery remaining (or life)
  long instrumentSecY2K;
  long batterySecY2K;
  double samples_since_battery_install;
  double sample_period;
  double used_power;
  double power_remaining;
  double daysRemaining;
  /**
   * False when the period is under 0.001 s or the instrument clock is more than two days before
   * install; the getters then give 0 or "error".
   */
  boolean calculationsOK;
  

  /**
   * @param batteryInstallTimeSecondsY2K number of seconds since 1 Jan 2000
   * @param instrumentTimeSecondsY2K
   * @param samplesTaken since battery last installed
   * @param currentSamplePeriod
   */
public BatteryEndurance(long batteryInstallTimeSecondsY2K, int samplesTaken, double currentSamplePeriod, long instrumentTimeSecondsY2K){
	sample_period = currentSamplePeriod;
	samples_since_battery_install = samplesTaken;
	batterySecY2K = batteryInstallTimeSecondsY2K;
	instrumentSecY2K = instrumentTimeSecondsY2K;
	// Runs last because calculateLife reads every field assigned above.
	calculationsOK = calculateLife();
}
/* ******************************************************************* */
// Computes the power used and remaining, then the time remaining.

private boolean calculateLife() {
	// Also keeps sample_period away from zero before it divides seconds_per_day.
	if (sample_period <0.001){
		return false; // we can't return anything here until the period is set
	}
      // Stays 0 on the early returns, including the overdrawn battery case.
      daysRemaining = 0.;
	// Example: a difference of 864000 seconds is 10 days.
	double time_since_battery_install__days = (instrumentSecY2K - batterySecY2K)/seconds_per_day;

	String message = "BatteryEndurance - calcuilation of power remaining:";
	message += "\n	Samples since battery installed = " + samples_since_battery_install;
	message += "\n	Time since battery installed [days] = " + time_since_battery_install__days;
	message += "\n	Power consumption per sample [mA-hr] = " + measurement_current;
	message += "\n	Power consumption quiescent [mA-hr/day] = " + quiescent_current;
	message += "\n	Battery self-discharge [mA-hr/day] = " + self_discharge_current;
	message += "\n	Measurement time [seconds] = " + measurement_time_seconds;
	System.out.println(message);

	// If the clock isn't set correctly (instrumentTime - batteryInstall) is some big negative amount
	if (time_since_battery_install__days < -2.) {
		return false; // we need a date after battery install
	}
	// Anything from two days before install up to zero is clamped to zero, so small clock skew
	// counts as no elapsed time.
	if (time_since_battery_install__days < 0.) {
		time_since_battery_install__days = 0.;
	}
	double sampling_time_since_battery_install__days = samples_since_battery_install * measurement_time_seconds/seconds_per_day; 
	// Quiescent draw is charged only outside measuring time, while self-discharge below runs over
	// the whole elapsed time.
	double quiescient_time_since_battery_install__days = time_since_battery_install__days - sampling_time_since_battery_install__days;
	double power_used_sampling = measurement_current * samples_since_battery_install;
	double power_used_quiescent = quiescent_current * quiescient_time_since_battery_install__days;
	double power_used_self_discharge = self_discharge_current * time_since_battery_install__days;
	//  these three sum to the total amount used
	used_power = power_used_sampling + power_used_quiescent + power_used_self_discharge; // total
	// Example: 10 days and 10000 samples give 3.71 + 5.98 + 0.67 = 10.36 used, leaving 1989.64
	// mA-hr.
	power_remaining = derated_battery_capacity - used_power;
	
	message = "	Quiescent time since battery installed [days] = " + quiescient_time_since_battery_install__days;
	message += "\n	Power used sampling [mA-hr]       = " + power_used_sampling;
	message += "\n	Power used quiescent [mA-hr]      = " + power_used_quiescent;
	message += "\n	Power used self-discharge [mA-hr] = " + power_used_self_discharge;
	message += "\n	---------------------------------------------------------"; 
	message += "\n	Power used total [mA-hr]          = " + used_power;
	message += "\n	Derated battery capacity [mA-hr]  = " + derated_battery_capacity;
	message += "\n	Power remaining [mA-hr]           = " + power_remaining;
	message += "\n";
	System.out.println(message);
	
	// An overdrawn battery reports zero remaining and zero days but still counts as a successful
	// calculation.
	if (power_remaining < 0.) {
		power_remaining = 0.;
		return true;
	}
	// now handle the time remaining on this battery.
	double samples_per_day = seconds_per_day / sample_period;
	// With a 60 s period, 1440 samples measure for 633.6 s, leaving a quiescent fraction of about
	// 0.9927.
	double quiescent_time_per_day__seconds = seconds_per_day - measurement_time_seconds * samples_per_day;
	double quiescent_time_per_day__days = quiescent_time_per_day__seconds / seconds_per_day;
	double power_consumption_per_day = (measurement_current*samples_per_day  // mA-hr/day measurement
										+ quiescent_current*quiescent_time_per_day__days // mA-hr/day quiescent
										+ self_discharge_current);
							
	// Continuing: 0.534 + 0.597 + 0.067 ≈ 1.198 mA-hr/day, so 1989.64 remaining lasts about 1661
	// days.
	daysRemaining = power_remaining / power_consumption_per_day;      // days remaining on this battery

	message = "BatteryEndurance - calculation of time remaining:\n";
	message += "\n	Sample period [seconds] = " + sample_period;
	message += "\n	Fraction of time quiescent = " + quiescent_time_per_day__days;
	message += "\n	Power consumption while measuring [mA-hr/day] = " + measurement_current*samples_per_day;
	message += "\n	Power consumption while quiescent [mA-hr/day] = " + quiescent_current*quiescent_time_per_day__days;
	message += "\n	Battery self-discharge [mA-hr/day]            = " + self_discharge_current;
	message += "\n	------------------------------------------------------------";
	message += "\n	Total power consumption [mA-hr/day]           = " + power_consumption_per_day;
	message += "\n	Time remaining [days] = " + daysRemaining;
	System.out.println(message);
	
	return true;
	}


public int getPercentBatteryLife() {
	int percentReply = 0;
	// Stays 0 when calculateLife failed or the battery is overdrawn.
	if(calculationsOK) {
	double percentLife = 0.;
	if(used_power < derated_battery_capacity)
	  percentLife = 100.*(1. - used_power/derated_battery_capacity);
	String percentRemaining = Double.toString(percentLife);
	NumberFormat formatter = new DecimalFormat("###");
	try{
	  // Parsing the printed double back and taking intValue truncates, so 99.48 becomes 99.
	  Number percentToDisplay  = formatter.parse(percentRemaining);
	  percentReply = percentToDisplay.intValue();
	}catch(ParseException ex){
		ErrorLog.recordError(ex.toString());
		percentReply = 0;
	}
	}
	return percentReply;
}
// Formats the time remaining in the largest unit that gives more than two of it.
public String getBatteryEndurance() {
	String batteryTimeDisplayString = "error";
	// Each unit is derived before the check; when calculationsOK is false they go unused and
	// "error" is returned.
	double secondsRemaining = daysRemaining * seconds_per_day;
	double minutesRemaining = daysRemaining * 24.0 * 60.0;
	double hoursRemaining = daysRemaining * 24.0;
	double weeksRemaining = daysRemaining / 7.0;
	double monthsRemaining = daysRemaining / 30.0;
	double yearsRemaining = daysRemaining / 365.25;
	
	if(calculationsOK) {
		NumberFormat remainingFormat = new DecimalFormat("######0.00");
		
		// Example: 1661 days is 4.55 years; 10 days falls through to weeks at 1.43 and prints
		// "10.00 days".
		if(yearsRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(yearsRemaining) + " years";
		else if (monthsRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(monthsRemaining) + " months";
		else if (weeksRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(weeksRemaining) + " weeks";
		else if (daysRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(daysRemaining) + " days";
		else if (hoursRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(hoursRemaining) + " hours";
		else if (minutesRemaining > 2.0)
		  batteryTimeDisplayString = remainingFormat.format(minutesRemaining) + " minutes";
		else
		  batteryTimeDisplayString = remainingFormat.format(secondsRemaining) + " seconds";
	}
	return batteryTimeDisplayString;
}

}
