package com.calrador.taxiwebgps;

/** A row of ActMenu's list of services; the list's adapter reads each row's text from ArrayServicios. */
public class servicios {
}
