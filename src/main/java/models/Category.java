package models;

/** A product category; ProductAdapter only holds a list of them. */
public class Category {
}
