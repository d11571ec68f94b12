package model;

/** One subject's marks in an exam; Graph_updated only creates it. */
public class SubjectMarks {
}
