/*
 * A fixed-size array of product lists. Every slot is null until createBucket fills it, so
 * getBucket returns null before then. Both take an index from 0 to size minus one.
 */
package com.dramelor.search.model;

import java.util.ArrayList;
import java.util.List;

public class BucketTable {
    int size;
    ArrayList<SpecialProduct>[] buckets;

    public BucketTable(int s) {
        this.size = s;
        buckets = new ArrayList[size];
    }

    public List<SpecialProduct> createBucket(int N) {
        buckets[N] = new ArrayList<SpecialProduct>();
        return buckets[N];
    }

    public List<SpecialProduct> getBucket(int N) {
        return buckets[N];
    }
}
